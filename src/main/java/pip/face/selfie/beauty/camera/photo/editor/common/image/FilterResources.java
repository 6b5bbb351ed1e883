package pip.face.selfie.beauty.camera.photo.editor.common.image;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Maps filter names to colour, icon and title resources. Names are compared in lower case, and the
 * name must not be null.
 */
public class FilterResources
{
  /**
   * All nine named filters share one colour, and any other name gets the other one.
   */
  public static int getFilterColorRes(String paramString)
  {
    if ("fairytale".equals(paramString.toLowerCase())) {
      return R.color.dg;
    }
    if ("sunrise".equals(paramString.toLowerCase())) {
      return R.color.dg;
    }
    if ("sunset".equals(paramString.toLowerCase())) {
      return R.color.dg;
    }
    if ("crayon".equals(paramString.toLowerCase())) {
      return R.color.dg;
    }
    if ("sketch".equals(paramString.toLowerCase())) {
      return R.color.dg;
    }
    if ("beauty".equals(paramString.toLowerCase())) {
      return R.color.dg;
    }
    if ("skinwhiten".equals(paramString.toLowerCase())) {
      return R.color.dg;
    }
    if ("healthy".equals(paramString.toLowerCase())) {
      return R.color.dg;
    }
    if ("cover".equals(paramString.toLowerCase())) {
      return R.color.dg;
    }
    return R.color.dh;
  }
  
  /**
   * "cover" uses the launcher icon instead of a filter drawable. Unknown names get the default
   * drawable.
   */
  public static int getFilterIconRes(String paramString)
  {
    if ("fairytale".equals(paramString.toLowerCase())) {
      return R.drawable.kj;
    }
    if ("sunrise".equals(paramString.toLowerCase())) {
      return R.drawable.ko;
    }
    if ("sunset".equals(paramString.toLowerCase())) {
      return R.drawable.kp;
    }
    if ("crayon".equals(paramString.toLowerCase())) {
      return R.drawable.ki;
    }
    if ("sketch".equals(paramString.toLowerCase())) {
      return R.drawable.km;
    }
    if ("beauty".equals(paramString.toLowerCase())) {
      return R.drawable.kh;
    }
    if ("skinwhiten".equals(paramString.toLowerCase())) {
      return R.drawable.kn;
    }
    if ("healthy".equals(paramString.toLowerCase())) {
      return R.drawable.kk;
    }
    if ("cover".equals(paramString.toLowerCase())) {
      return R.mipmap.ic_launcher;
    }
    return R.drawable.kl;
  }
  
  /**
   * Unknown names fall through to the default title string.
   */
  public static int getFilterTitleRes(String paramString)
  {
    if ("fairytale".equals(paramString.toLowerCase())) {
      return R.string.dj;
    }
    if ("sunrise".equals(paramString.toLowerCase())) {
      return 2131755173;
    }
    if ("sunset".equals(paramString.toLowerCase())) {
      return R.string.dp;
    }
    if ("crayon".equals(paramString.toLowerCase())) {
      return R.string.di;
    }
    if ("sketch".equals(paramString.toLowerCase())) {
      return R.string.dm;
    }
    if ("beauty".equals(paramString.toLowerCase())) {
      return R.string.dh;
    }
    if ("skinwhiten".equals(paramString.toLowerCase())) {
      return R.string.dn;
    }
    if ("healthy".equals(paramString.toLowerCase())) {
      return R.string.dk;
    }
    if ("cover".equals(paramString.toLowerCase())) {
      return R.string.cr;
    }
    return R.string.dl;
  }
}
