/*
 * Binds a drawing board to its image and forwards brush choices to it. The constructor hands the
 * bitmap to the board at once, and setBrush unpacks a BrushConfig into the board's type, color and
 * size arguments.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import android.content.Context;
import android.graphics.Bitmap;

public class BrushController {
    private BaseDrawingBoardView drawingBoard;
    private Context context;

    public BrushController(Context context, BaseDrawingBoardView drawingBoard,Bitmap bitmap) {
        this.drawingBoard = drawingBoard;
        this.context = context;
        drawingBoard.setBitmap(bitmap);
    }

    public void setBrush(DoodlePens.PenType type, BrushConfig config) {
        int color = config.getColor();
        int size = config.getSize();
        drawingBoard.setBrush(type, color, size);
    }
}
