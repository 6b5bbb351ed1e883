/*
 * Singleton over PrefStore for a few user flags and the first-launch timestamp, which drives a
 * six-hour fresh period.
 */
package com.dalnevik.mvp.event;

import com.dalnevik.app.MyApplication;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.JsonParser;
import com.dalnevik.util.PrefStore;

public class UserSettings {

  private static UserSettings instance=null;

  PrefStore prefs;
  private static String effectDialogKey="effect_dialog";
  private static String editDialogKey="edit_dialog";
  private static String useAppTimeKey="use_app_time";
  private static String useFirstComeAppTimeKey="use_first_come_app_time";
  private static String peopleRecognitionKey="people_recognition";

  /**
   * Built from SdkConfig's acostt object when the singleton is first created.
   */
  private JsonParser acostCache = new JsonParser(SdkConfig.getInstance().getJsonConfig("acostt"));

  private UserSettings() {
    prefs = PrefStore.getInstance(MyApplication.getInstance());
  }

  public static UserSettings getInstance(){
    if(instance==null){
      synchronized (UserSettings.class){
        if(instance==null){
          instance=new UserSettings();
        }

      }
    }
    return instance;
  }

  public void setEffectDialogShown(boolean isShown) {
    prefs.putBoolean(effectDialogKey, isShown);
  }

  public void setPeopleRecognition(boolean isPeopleRecognition){
    prefs.putBoolean(peopleRecognitionKey,isPeopleRecognition);
  }

  public boolean isPeopleRecognition(){
    return prefs.getBoolean(peopleRecognitionKey,false);
  }

  public void recordFirstTime(){
    // Writes the current time only while no timestamp is stored, so repeat calls keep the first
    // value.
    if(isFirstTime()){
      prefs.putLong(useFirstComeAppTimeKey,System.currentTimeMillis());
    }
  }

  public Long getFirstTime(){
    // A result of 0 means no time was ever recorded, which isFirstTime and isInFreshPeriod both
    // rely on.
    return prefs.getLong(useFirstComeAppTimeKey,0);
  }

  public boolean isFirstTime(){
    return getFirstTime()==0;
  }

  public boolean isInFreshPeriod(){
    Long firstTime=getFirstTime();
    DebugLog.d("firstTime:"+firstTime);
    // Six hours is 21,600,000 ms; with a time recorded at T, a call at T+5h returns true and one
    // at T+7h returns false. A zero timestamp also counts as fresh.
    if (firstTime==0 || (System.currentTimeMillis()-firstTime) < 6*60*60*1000)// 6 hour
      return true;
    return false;
  }

}
