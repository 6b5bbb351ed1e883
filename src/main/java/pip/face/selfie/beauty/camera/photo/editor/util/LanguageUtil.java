/*
 * Returns the default locale's lowercase ISO 639 language code, read fresh on each call.
 */
package pip.face.selfie.beauty.camera.photo.editor.util;

import java.util.Locale;

public class LanguageUtil {

    // Language of the current locale, e.g. "en".
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
