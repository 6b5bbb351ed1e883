// Stand-in for top.zibin.luban.OnRenameListener of the Luban image compressor (not served by any
// registry): names the output file inside the target directory.
package top.zibin.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
