/*
 * Opens the app's two private SharedPreferences files, one for editor settings and one for local
 * statistics, through synchronized static getters.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.image;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper
{
  public static synchronized SharedPreferences getEditorPreferences(Context context)
  {
    return context.getSharedPreferences("pip.face.selfie.beauty.camera.photo.editor_preferences", Context.MODE_PRIVATE);
  }
  
  public static synchronized SharedPreferences getLocalStatPreferences(Context context)
  {
    return context.getSharedPreferences("local_stat_preferences", Context.MODE_PRIVATE);
  }
}
