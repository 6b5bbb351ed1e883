/*
 * Records one change to the overlay list: its kind plus one overlay, or two when a replacement is
 * involved.
 */
package com.dalnevik.widget.item;

public class OverlayEdit {

    private Overlay first;
    private Overlay second;
    private EditMode mode;

    public OverlayEdit(Overlay first, Overlay second, EditMode mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    /**
     * Single-overlay form; getSecond then returns null.
     */
    public OverlayEdit(Overlay first, EditMode mode) {
        this.first = first;
        this.mode = mode;
    }

    public Overlay getFirst() {
        return first;
    }

    public EditMode getMode() {
        return mode;
    }

    public Overlay getSecond() {
        return second;
    }

}
