/*
 * Holds one filter's type code, its display order and whether it is selected, and can be
 * serialized or copied.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.model;

import java.io.Serializable;

public class FilterInfo
  implements Serializable, Cloneable
{
  private boolean bSelected = false;
  private int displaySort;
  private String filterTypeCode;
  
  /**
   * Object.clone makes a shallow copy, so the clone shares the same type code string. Because the
   * method stays protected, only code in this package or in subclasses can call it.
   */
  @Override
  protected Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
  
  public int getDisplaySort()
  {
    return this.displaySort;
  }
  
  public String getFilterTypeCode()
  {
    return this.filterTypeCode;
  }
  
  public boolean isSelected()
  {
    return this.bSelected;
  }
  
  public void setDisplaySort(int displaySort)
  {
    this.displaySort = displaySort;
  }
  
  public void setFilterTypeCode(String filterTypeCode)
  {
    this.filterTypeCode = filterTypeCode;
  }
  
  public void setSelected(boolean selected)
  {
    this.bSelected = selected;
  }
  
  @Override
  public String toString()
  {
    return "FilterInfo{bSelected=" + this.bSelected + ", filterTypeCode='" + this.filterTypeCode + '\'' + ", displaySort=" + this.displaySort + '}';
  }
}
