/*
 * A named entry with a public flag marking whether it is selected.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.model;

public class SelectableItem
{
  public String name;
  public boolean selected;
}
