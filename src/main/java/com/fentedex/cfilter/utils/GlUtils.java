/*
 * OpenGL ES 2.0 helpers to call on a thread with a current GL context. They compile and link
 * shader programs, returning 0 on failure after writing the info log, and upload bitmaps into
 * linearly filtered, edge-clamped textures. BitmapCache is a process-wide synchronized map from
 * key to bitmap, and loadCachedTexture turns an entry into a new texture.
 */
package com.fentedex.cfilter.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GlUtils {

    /**
     * Sentinel for "no texture"; of the loaders here only loadCachedTexture returns it.
     */
    public static final int NO_TEXTURE = -1;

    // Bitmaps a filter file brings along, looked up by key when a texture is attached.
    public static class BitmapCache {
        /**
         * Static and shared by all callers; an entry stays until the same key is put again, and
         * its owner may recycle the bitmap meanwhile, which loadCachedTexture checks.
         */
        private static final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

        public static synchronized void putBitmap(String key, Bitmap bitmap) {
            bitmaps.put(key, bitmap);
        }

        public static synchronized Bitmap getBitmap(String key) {
            return bitmaps.get(key);
        }
    }

    public static int loadShader(String source, int type) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The info log is read before the shader is deleted, since it cannot be read afterwards.
        if (compiled[0] == 0) {
            Log.e("GlUtils", "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int linkProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // Deleting after linking only flags the shaders; they stay in use while attached and are
        // freed with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] == 0) {
            Log.e("GlUtils", "program link failed: " + GLES20.glGetProgramInfoLog(program));
            return 0;
        }
        return program;
    }

    // Uploads the bitmap into a new texture.
    public static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamping on both axes lets OpenGL ES 2.0 sample non-power-of-two bitmaps, which it
        // allows only with clamp-to-edge, and stops linear filtering from blending in the opposite
        // edge.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    // Texture of a cached bitmap (see BitmapCache); NO_TEXTURE when the key is unknown.
    public static int loadCachedTexture(String key) {
        Bitmap bitmap = BitmapCache.getBitmap(key);
        // A recycled bitmap cannot be uploaded, so it counts as missing; each call creates a new
        // texture that the caller must delete.
        if (bitmap == null || bitmap.isRecycled()) {
            return NO_TEXTURE;
        }
        return loadTexture(bitmap);
    }
}
