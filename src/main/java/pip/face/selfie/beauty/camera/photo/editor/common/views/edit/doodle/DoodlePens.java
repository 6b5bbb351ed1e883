/*
 * Holds one static Paint shared by all users and the pen kinds passed to the board's setBrush.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import android.graphics.Paint;

public class DoodlePens {
    public static Paint sharedPaint = new Paint();

    public enum PenType {
        PEN_NORMAL, PEN_WATER, PEN_CRAYON, PEN_COLOR_BIG, PEN_ERASER, PEN_STAMP
    }
}
