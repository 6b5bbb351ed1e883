/*
 * Holds the size and color for one brush; setSize replaces zero or negative sizes with 1, so -3
 * becomes 1.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

public class BrushConfig {
    private int size;
    private int color;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size <= 0 ? 1 : size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
