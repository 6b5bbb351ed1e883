/*
 * Pairs a font's name with its Typeface in public mutable fields.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.model;

import android.graphics.Typeface;

import java.io.Serializable;

public class FontItem
  implements Serializable
{
  public String name;
  public Typeface typeFace;
}
