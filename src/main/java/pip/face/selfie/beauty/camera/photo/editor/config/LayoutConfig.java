/*
 * Answers a layout question with a constant, so every caller gets the same fixed layout.
 */
package pip.face.selfie.beauty.camera.photo.editor.config;

public class LayoutConfig {

    // Whether tool panels sit above the image; this layout keeps them at the bottom.
    public static boolean isPanelOnTop() {
        return false;
    }
}
