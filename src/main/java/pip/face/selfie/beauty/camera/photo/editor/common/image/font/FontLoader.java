/*
 * Builds the list of fonts offered to the user: four built-in system typefaces first, then one
 * entry for each file in the assets folder "fonts". Any exception while listing or loading those
 * files is printed and ends the loading of asset fonts, but the built-in entries are still added.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.image.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import pip.face.selfie.beauty.camera.photo.editor.common.model.FontItem;

public class FontLoader {
    
    public static List<FontItem> loadFonts(Context context) {
        List<FontItem> list = new ArrayList<FontItem>();
            try {
                String[] files = context.getResources().getAssets().list("fonts");
                for (int i = 0; i < files.length; i++) {
                    FontItem item = new FontItem();
                    // Drops the last extension, e.g. "Roboto.ttf" becomes "Roboto"; a name without
                    // a dot makes substring throw, and the catch then ends the loop.
                    item.name = files[i].substring(0, files[i].lastIndexOf("."));
                    String assetName = "fonts/" + files[i];
                    item.typeFace = Typeface.createFromAsset(context.getAssets(), assetName);
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            FontItem def = new FontItem();
            def.name = "Default";
            def.typeFace = Typeface.DEFAULT;
            
            FontItem bold = new FontItem();
            bold.name = "Bold";
            bold.typeFace = Typeface.DEFAULT_BOLD;
            
            FontItem serif = new FontItem();
            serif.name = "Serif";
            serif.typeFace = Typeface.SERIF;
            
            FontItem monospace = new FontItem();
            monospace.name = "Monospace";
            monospace.typeFace = Typeface.MONOSPACE;
            
            // Inserting at indexes 0 to 3 places the built-ins ahead of the asset fonts, which
            // move back by four.
            list.add(0, def);
            list.add(1, bold);
            list.add(2, serif);
            list.add(3, monospace);
            
        return list;
    }

}
