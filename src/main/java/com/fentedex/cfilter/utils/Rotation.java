/*
 * Quarter-turn steps that select texture coordinates in GeometryUtils.
 */
package com.fentedex.cfilter.utils;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
