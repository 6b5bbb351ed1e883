package pip.face.selfie.beauty.camera.photo.editor.common.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.fentedex.cfilter.view.ImageEditView;

import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;

public class BitmapHelper
{
  /**
   * Uses the bitmap the view already holds, and otherwise decodes it again from the view's image
   * URI.
   */
  public static Bitmap loadBitmap(Context paramContext, ImageEditView paramImageEditView)
  {
    if ((paramImageEditView != null) && (paramImageEditView.getBitmap() != null)) {
      return paramImageEditView.getBitmap();
    }
    return BitmapLoader.loadBitmap(paramContext, paramImageEditView.getImageUri());
  }
}
