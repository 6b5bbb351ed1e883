package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Contract for a drawing surface: subclasses receive the source bitmap and the brush type, color
 * and size.
 */
public abstract class BaseDrawingBoardView extends View
{
    public BaseDrawingBoardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public abstract void setBitmap(Bitmap src);

    public abstract void setBrush(DoodlePens.PenType penType, int penColor, int paintSize);
}
