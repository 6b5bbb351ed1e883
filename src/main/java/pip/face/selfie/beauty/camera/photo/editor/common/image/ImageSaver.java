package pip.face.selfie.beauty.camera.photo.editor.common.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.theme.LayerType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;

public class ImageSaver
{
  /**
   * Writes the bitmap as PNG to the given path and returns its file URI, or null on any failure.
   * The bitmap is always recycled, even on success, so callers must not use it afterwards.
   */
  public static Uri saveBitmap(Context paramContext, Bitmap paramBitmap, String paramString)
  {
    Uri localUri;
    try
    {
      File localFile = new File(paramString);
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value of 100 has no effect.
      paramBitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
      FileOutputStream localFileOutputStream = new FileOutputStream(new File(paramString));
      localFileOutputStream.write(localByteArrayOutputStream.toByteArray());
      localFileOutputStream.close();
      localUri = Uri.fromFile(localFile);
      // Broadcast so the media scanner indexes the new file and it appears in the gallery.
      Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
      localIntent.setData(localUri);
      paramContext.sendBroadcast(localIntent);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localUri = null;
    }
    finally
    {
      paramBitmap.recycle();
    }
    return localUri;
  }
  
  /**
   * Decodes the URI and saves a PNG copy at a new createOutputPath. Returns null on any failure.
   * This method owns the decoded bitmap and always recycles it.
   */
  public static Uri saveImageFromUri(Context paramContext, Uri paramUri)
  {
    Uri localUri = null;
    Bitmap localBitmap = null;
    try
    {
      String str = createOutputPath(paramContext);
      localBitmap = BitmapLoader.loadBitmap(paramContext, paramUri);
      File localFile = new File(str);
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      localBitmap.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
      FileOutputStream localFileOutputStream = new FileOutputStream(new File(str));
      localFileOutputStream.write(localByteArrayOutputStream.toByteArray());
      localFileOutputStream.close();
      Uri localUri2 = Uri.fromFile(localFile);
      Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
      localIntent.setData(localUri2);
      paramContext.sendBroadcast(localIntent);
      return localUri2;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localBitmap != null) {
        localBitmap.recycle();
      }
    }
    return localUri;
  }
  
  /**
   * Example name: MagicPhoto_42_yyyyMMdd_HHmmssbCcTAG_.png. The middle number comes from (int)(100
   * * random), which is in 0..99, so two saves in the same second differ only by it.
   */
  public static String createOutputPath(Context paramContext)
  {
    String str1 = StorageUtils.getExternalFolder(LayerType.CROP);
    String str2 = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    Object[] arrayOfObject = new Object[3];
    arrayOfObject[0] = "MagicPhoto";
    arrayOfObject[1] = Integer.valueOf((int)(100.0D * Math.random()));
    arrayOfObject[2] = str2;
    String str3 = String.format(Locale.getDefault(), "%s_%d_%s", arrayOfObject);
    if (!TextUtils.isEmpty(str1))
    {
      File localFile = new File(str1);
      // If the folder is missing and cannot be created, the path is cleared so the Pictures
      // fallback below is used.
      if ((!localFile.exists()) && (!localFile.mkdirs())) {
        str1 = null;
      }
    }
    // Fall back to the public Pictures directory when the app folder is unavailable
    if (str1 == null) {
      str1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }
    return str1 + File.separator + str3 + "bCcTAG_" + ".png";
  }
}
