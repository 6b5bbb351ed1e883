// Stand-in for top.zibin.luban.OnCompressListener of the Luban image compressor (not served by
// any registry); every callback arrives on the main looper.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
