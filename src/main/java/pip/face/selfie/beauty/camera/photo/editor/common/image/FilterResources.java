/*
 * Maps a filter name to its color, icon and title resource IDs. Each check lowercases the name
 * first, so matching ignores case, and an unmatched name falls through to a default resource.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.image;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class FilterResources
{
  /**
   * All nine named filters share R.color.dg; any other name, such as "vintage", gets R.color.dh.
   */
  public static int getFilterColorRes(String filterName)
  {
    if ("fairytale".equals(filterName.toLowerCase())) {
      return R.color.dg;
    }
    if ("sunrise".equals(filterName.toLowerCase())) {
      return R.color.dg;
    }
    if ("sunset".equals(filterName.toLowerCase())) {
      return R.color.dg;
    }
    if ("crayon".equals(filterName.toLowerCase())) {
      return R.color.dg;
    }
    // Matching is done on the lowercased name, so "Sketch" and "SKETCH" both return here.
    if ("sketch".equals(filterName.toLowerCase())) {
      return R.color.dg;
    }
    if ("beauty".equals(filterName.toLowerCase())) {
      return R.color.dg;
    }
    if ("skinwhiten".equals(filterName.toLowerCase())) {
      return R.color.dg;
    }
    if ("healthy".equals(filterName.toLowerCase())) {
      return R.color.dg;
    }
    // "cover" gets the same color as the other filters, even though its icon is the launcher
    // mipmap rather than a filter drawable.
    if ("cover".equals(filterName.toLowerCase())) {
      return R.color.dg;
    }
    return R.color.dh;
  }
  
  /**
   * Each named filter returns its own drawable except "cover", which uses the launcher mipmap;
   * unmatched names get R.drawable.kl.
   */
  public static int getFilterIconRes(String filterName)
  {
    if ("fairytale".equals(filterName.toLowerCase())) {
      return R.drawable.kj;
    }
    if ("sunrise".equals(filterName.toLowerCase())) {
      return R.drawable.ko;
    }
    if ("sunset".equals(filterName.toLowerCase())) {
      return R.drawable.kp;
    }
    if ("crayon".equals(filterName.toLowerCase())) {
      return R.drawable.ki;
    }
    if ("sketch".equals(filterName.toLowerCase())) {
      return R.drawable.km;
    }
    if ("beauty".equals(filterName.toLowerCase())) {
      return R.drawable.kh;
    }
    if ("skinwhiten".equals(filterName.toLowerCase())) {
      return R.drawable.kn;
    }
    if ("healthy".equals(filterName.toLowerCase())) {
      return R.drawable.kk;
    }
    if ("cover".equals(filterName.toLowerCase())) {
      return R.mipmap.ic_launcher;
    }
    return R.drawable.kl;
  }
  
  /**
   * Titles come from string resources, with "sunrise" mapped to R.string.filter_sunrise; unmatched
   * names get R.string.dl.
   */
  public static int getFilterTitleRes(String filterName)
  {
    if ("fairytale".equals(filterName.toLowerCase())) {
      return R.string.dj;
    }
    if ("sunrise".equals(filterName.toLowerCase())) {
      return R.string.filter_sunrise;
    }
    if ("sunset".equals(filterName.toLowerCase())) {
      return R.string.dp;
    }
    if ("crayon".equals(filterName.toLowerCase())) {
      return R.string.di;
    }
    if ("sketch".equals(filterName.toLowerCase())) {
      return R.string.dm;
    }
    if ("beauty".equals(filterName.toLowerCase())) {
      return R.string.dh;
    }
    if ("skinwhiten".equals(filterName.toLowerCase())) {
      return R.string.dn;
    }
    if ("healthy".equals(filterName.toLowerCase())) {
      return R.string.dk;
    }
    if ("cover".equals(filterName.toLowerCase())) {
      return R.string.cr;
    }
    return R.string.dl;
  }
}
