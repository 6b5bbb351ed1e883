// Stand-in for android.opengl.GLUtils' bitmap upload (texImage2D), not app code: a
// Robolectric shadow that hands the bitmap's pixels to OpenGL ES through GpuGLES20 (see Gpu).
package gpu;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class GpuGLUtils {

    // The bitmap's pixels as stored (RGBA bytes, alpha premultiplied), other configs as ARGB_8888.
    private static ByteBuffer rgba(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("texImage2D can't be used with a null Bitmap");
        }
        if (bitmap.isRecycled()) {
            throw new IllegalArgumentException("bitmap is recycled");
        }
        Bitmap b = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer pixels = ByteBuffer.allocateDirect(b.getWidth() * b.getHeight() * 4).order(ByteOrder.nativeOrder());
        b.copyPixelsToBuffer(pixels);
        pixels.position(0);
        return pixels;
    }

    private static void upload(int target, int level, int internalformat, Bitmap bitmap, int border) {
        ByteBuffer pixels = rgba(bitmap);
        if (internalformat < 0) {
            // Without an internal format this stub always uses GL_RGBA; Android's GLUtils takes it
            // from the bitmap's config.
            internalformat = GLES20.GL_RGBA;
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(target, level, internalformat, bitmap.getWidth(), bitmap.getHeight(), border, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
    }

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        upload(target, level, -1, bitmap, border);
    }

    @Implementation
    protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int border) {
        upload(target, level, internalformat, bitmap, border);
    }

    @Implementation
    protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int type, int border) {
        // The type argument is ignored here (always GL_UNSIGNED_BYTE); Android's GLUtils uploads
        // with the given type.
        upload(target, level, internalformat, bitmap, border);
    }
}
