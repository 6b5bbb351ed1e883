/*
 * Process-wide holder for a JSON config string: it loads the last saved copy from preferences at
 * construction, replaces it whenever saveSdkData runs, and answers typed lookups with defaults.
 * fetchSdkData starts a remote request whose success callback feeds saveSdkData.
 */
package com.dalnevik.mvp.event;

import android.content.Context;

import android.support.g.e.O000000o.O00000o0_2;
import android.support.g.e.O000000o.O0000Oo;

import com.dalnevik.app.MyApplication;
import com.dalnevik.base.model.BaseModel;
import com.dalnevik.util.Crypto;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.JsonParser;
import com.dalnevik.util.PrefStore;

import org.json.JSONObject;

public class SdkConfig extends BaseModel {

  private static SdkConfig instance = null;

  String sdkTag = "sad";
  Crypto crypto = new Crypto();
  PrefStore prefs;
  JsonParser jsonCache;
  Context context;

  /**
   * Parses the stored common_sdk_data string at once, so the getters answer before any fetch
   * completes.
   */
  private SdkConfig() {
    context = MyApplication.getInstance();
    prefs = PrefStore.getInstance(context);
    jsonCache = new JsonParser(prefs.getString("common_sdk_data", ""));
  }

  public static SdkConfig getInstance(){
    // Lazy creation; the second null check inside the lock stops two threads that both passed the
    // first check from each building an instance.
    if(instance==null){
      synchronized (SdkConfig.class){
        if(instance==null){
          instance = new SdkConfig();
      }
    }
  }
    return instance;
}

  /**
   * 将json字符串保存到本地并解析
   * @param jsonStr
   */
  public void saveSdkData(String jsonStr) {
    // Persists before parsing, so the next process start reloads the same string the cache now
    // holds.
    prefs.putString("common_sdk_data", jsonStr);
    jsonCache.parse(jsonStr);
    DebugLog.d("saveSdkData:" + jsonStr);
  }

  public JSONObject getJsonConfig(String key){
    return jsonCache.getObject(key);
  }

  public void fetchSdkData() {
    O00000o0_2.O000000o(MyApplication.getInstance(), new O00000o0_2.O000000o_2() {
      @Override public void O000000o() {
      }
      // Only a successful result is saved; a failure leaves the previously cached config in place.
      @Override public void O000000o(boolean success) {
        if (success) {
          saveSdkData(O0000Oo.O000000o().O00000o0());
        }
      }
    });
  }

  public int getGalleryXDay() {
    try {
      // A missing GalleryXDay and an explicit 0 both give 3, since optInt without a default
      // returns 0; any thrown exception also returns 3.
      return getJsonConfig("acostt").optInt("GalleryXDay") != 0? getJsonConfig("acostt").optInt("GalleryXDay", 3) : 3;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 3;
  }


  public boolean isUploadEnabled(){
    try {
      return jsonCache.getObject("upload").optBoolean("upload");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public long getNewPicInterval() {
    try {
      // The default is 2*60*60*1000 = 7,200,000 ms, and an explicit 0 is replaced by it as well.
      return getJsonConfig("acostt").optLong("NewPicX", 2 * 60 * 60 * 1000) != 0 ? getJsonConfig("acostt").optLong("NewPicX", 2 * 60 * 60 * 1000)
          : 2 * 60 * 60 * 1000;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 2 * 60 * 60 * 1000;
  }

  public int getStartAnimDuration() {
    try {
      // Unlike GalleryXDay, a stored 0 is returned as is here; only an absent key gives 5000 ms.
      return getJsonConfig("acostt").optInt("startAnim", 5 * 1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 5 * 1000;
  }

  public int getEndAnimDuration() {
    try {
      return getJsonConfig("acostt").optInt("endAnim", 3 * 1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 3 * 1000;
  }

  // region 倒数提示

  public boolean isCountdownEnabled(){
    try{
      return getJsonConfig("Countdown").optBoolean("Countdown", false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  // endregion


  // region 加载界面广告锁定时间

  public long getLoadingLockDuration(){
    try{
      return getJsonConfig("acostt").optLong("loadingLockAD",3 * 1000);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 3 * 1000;
  }

  // endregion


}
