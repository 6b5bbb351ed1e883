/*
 * Returns the bitmap an edit view already holds, and otherwise loads one from that view's image
 * URI through BitmapLoader.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.fentedex.cfilter.view.ImageEditView;

import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;

public class BitmapHelper
{
  public static Bitmap loadBitmap(Context context, ImageEditView editView)
  {
    if ((editView != null) && (editView.getBitmap() != null)) {
      return editView.getBitmap();
    }
    return BitmapLoader.loadBitmap(context, editView.getImageUri());
  }
}
