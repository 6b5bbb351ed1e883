/*
 * Vertex and texture-coordinate tables for drawing a full-screen quad as a triangle strip.
 * getRotatedTextureCoords picks the coordinate set for a Rotation and then mirrors it, so one quad
 * can show a texture turned in quarter steps and flipped.
 */
package com.fentedex.cfilter.utils;

public class GeometryUtils {

    // Full-screen quad as a triangle strip, x/y pairs.
    public static final float[] CUBE_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    // Texture coordinates matching CUBE_VERTICES (origin at the bottom left).
    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Each rotated table lists which texture corner the same four quad corners sample; e.g. in
     * this one the bottom-left vertex samples (1, 0).
     */
    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
    };
    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };

    public static float[] getRotatedTextureCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (rotation) {
            case ROTATION_90:
                coords = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                coords = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                coords = TEXTURE_ROTATED_270;
                break;
            default:
                coords = TEXTURE_COORDS;
                break;
        }
        // The chosen table is shared static data, so the flips work on a copy.
        coords = coords.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                // Example: ROTATION_180 with flipHorizontal turns the first pair (1, 1) into (0,
                // 1).
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
