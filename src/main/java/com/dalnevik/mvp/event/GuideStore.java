/*
 * Keeps three guide-related key strings and the Context passed in, and defines no methods beyond
 * its constructor.
 */
package com.dalnevik.mvp.event;

import android.content.Context;

public class GuideStore {

  private String guideCutKey = "GuideCut";
  private String guideStickerKey = "GuideSticker";
  private String guideCutFileKey = "GuideCutFile";

  Context context;


  public GuideStore(Context context) {
    this.context = context;
  }

}
