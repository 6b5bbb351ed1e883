/*
 * Writes bitmaps as full-quality PNG files and asks the media scanner to index them. saveBitmap
 * writes to a path the caller gives, while saveImageFromUri loads from a URI and writes to a new
 * path from createOutputPath. Both recycle the bitmap and return a file URI, or null if any step
 * throws.
 */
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
   * Takes ownership of the bitmap: the finally block recycles it whether or not saving succeeds,
   * so callers must not draw or reuse it afterwards.
   */
  public static Uri saveBitmap(Context context, Bitmap bitmap, String path)
  {
    Uri savedUri;
    try
    {
      File file = new File(path);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
      FileOutputStream out = new FileOutputStream(new File(path));
      out.write(buffer.toByteArray());
      out.close();
      savedUri = Uri.fromFile(file);
      // The scan broadcast lets gallery apps see the new file without waiting for a later rescan.
      Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      scanIntent.setData(savedUri);
      context.sendBroadcast(scanIntent);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      savedUri = null;
    }
    finally
    {
      bitmap.recycle();
    }
    return savedUri;
  }
  
  public static Uri saveImageFromUri(Context context, Uri uri)
  {
    Bitmap bitmap = null;
    try
    {
      String path = createOutputPath(context);
      bitmap = BitmapLoader.loadBitmap(context, uri);
      File file = new File(path);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
      FileOutputStream out = new FileOutputStream(new File(path));
      out.write(buffer.toByteArray());
      out.close();
      Uri fileUri = Uri.fromFile(file);
      Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      scanIntent.setData(fileUri);
      context.sendBroadcast(scanIntent);
      return fileUri;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The null check covers a failure in createOutputPath or in loading, before any bitmap
      // exists.
      if (bitmap != null) {
        bitmap.recycle();
      }
    }
    return null;
  }
  
  public static String createOutputPath(Context context)
  {
    String folderPath = StorageUtils.getExternalFolder(LayerType.CROP);
    String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    Object[] nameArgs = new Object[3];
    nameArgs[0] = "MagicPhoto";
    // Math.random() is in [0,1), so truncating to int gives a value from 0 to 99.
    nameArgs[1] = Integer.valueOf((int)(100.0D * Math.random()));
    nameArgs[2] = timestamp;
    String fileName = String.format(Locale.getDefault(), "%s_%d_%s", nameArgs);
    if (!TextUtils.isEmpty(folderPath))
    {
      File file = new File(folderPath);
      // If the folder is missing and cannot be created, setting it to null here triggers the
      // fallback below.
      if ((!file.exists()) && (!file.mkdirs())) {
        folderPath = null;
      }
    }
    // Fall back to the public Pictures directory when the app folder is unavailable
    if (folderPath == null) {
      folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }
    // The result looks like <folder>/MagicPhoto_37_<yyyyMMdd_HHmmss>bCcTAG_.png, with the tag
    // placed after the timestamp and before the extension.
    return folderPath + File.separator + fileName + "bCcTAG_" + ".png";
  }
}
