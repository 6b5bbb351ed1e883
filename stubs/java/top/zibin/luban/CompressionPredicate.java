// Stand-in for top.zibin.luban.CompressionPredicate of the Luban image compressor (not served by
// any registry): decides per source path whether it is compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
