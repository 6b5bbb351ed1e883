/*
 * Plane geometry helpers: a signed angle at a vertex and a ray-casting point-in-polygon test.
 */
package com.dalnevik.util;

import android.graphics.PointF;

import java.util.List;

public class GeometryUtils {

    public static float square(float t) {
        return (float) Math.pow(t, 2);
    }

    /**
     * Law of cosines for the angle at A between AB and AC, signed by the cross product: A=(0,0),
     * B=(1,0), C=(0,1) gives cross 1 > 0, a=2, b=1, c=1, dv=0, so +90°.
     */
    public static float angleBetween(float ax, float ay, float bx, float by, float cx, float cy) {
        boolean counterClockwise = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax) > 0;

        float a = square(bx - cx) + square(by - cy);
        float b = square(bx - ax) + square(by - ay);
        float c = square(cx - ax) + square(cy - ay);
        double dv = (b + c - a) / (2f * Math.sqrt(b) * Math.sqrt(c));

        // Rounding can push dv just past ±1, where acos would return NaN; clamping keeps it in
        // range.
        if (dv > 1.0)
            dv = 1.0;
        else if (dv < -1.0)
            dv = -1.0;

        double v = Math.acos(dv);

        if (counterClockwise) {
            return (float) Math.toDegrees(v);
        } else {
            return (float) -Math.toDegrees(v);
        }
    }

    //射线法 判断点P 是否在多边形内部
    public static boolean isPointInPolygon(List<PointF> polygon, PointF point){
        // A horizontal ray goes right from the point and crossings are counted. Horizontal edges
        // are skipped, and the half-open y range [min, max) counts a shared vertex once. For the
        // square (0,0),(2,0),(2,2),(0,2) and point (1,1), only the edge at x=2 is to the right,
        // giving 1 crossing, which is odd, so inside. An empty list gives false.
        int points_count = 0 ;
        for (int i=0; i<polygon.size(); i++) {

            PointF pA = polygon.get(i);
            PointF pB = polygon.get((i+1)%polygon.size());

            if( (pA.y == pB.y) || point.y < Math.min(pA.y, pB.y) || point.y >= Math.max(pA.y, pB.y) ){
                continue;
            }
            // Interpolates the edge's x at the point's y; the skip above ensures pB.y differs from
            // pA.y, so there is no division by zero.
            double intersectX = (point.y - pA.y) * ( pB.x - pA.x ) / ( pB.y - pA.y ) + pA.x;

            if( intersectX > point.x ){
                points_count++;
            }
        }

        return points_count % 2 == 1;
    }
}
