/*
 * Holds the x and y of four corner points as mutable public floats, which setCorners fills in a
 * single call.
 */
package com.dalnevik.widget.item;

public class CornerCoords {
    public float corner0X;
    public float corner0Y;
    public float corner1X;
    public float corner1Y;
    public float corner2X;
    public float corner2Y;
    public float corner3X;
    public float corner3Y;

    public CornerCoords() {
    }

    /**
     * Arguments are stored in order from corner 0 to corner 3, each x followed by its y, with no
     * validation.
     */
    public void setCorners(float _corner0X, float _corner0Y, float _corner1X,
                           float _corner1Y, float _corner2X, float _corner2Y,
                           float _corner3X, float _corner3Y) {
        corner0X = _corner0X;
        corner0Y = _corner0Y;
        corner1X = _corner1X;
        corner1Y = _corner1Y;
        corner2X = _corner2X;
        corner2Y = _corner2Y;
        corner3X = _corner3X;
        corner3Y = _corner3Y;
    }
}
