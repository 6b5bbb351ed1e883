/*
 * Persists a new-picture URL, its add time and a show time under three keys through PrefStore,
 * calling PrefStore.getInstance(context) on every access rather than holding the result.
 * saveNewPic writes all three in one call.
 */
package com.dalnevik.mvp.event;

import android.content.Context;

import android.support.g.e.O000000o.O00000Oo_2;

import com.dalnevik.util.PrefStore;

public class NewPicStore {

    String newPicKey = "NEW_PIC";
    String newPicAddKey = "newPicAdd";
    String showTimeKey="ShowTime";

    Context context;

    public NewPicStore(Context context) {
      this.context = context;
    }

    public String getNewPic(){
      PrefStore prefs = PrefStore.getInstance(context);
      return prefs.getString(newPicKey, "");
    }

    public void setNewPic(String url){
      PrefStore prefs = PrefStore.getInstance(context);
      prefs.putString(newPicKey, url);
    }

    public void setNewPicAddTime(long time){
      PrefStore prefs = PrefStore.getInstance(context);
      prefs.putLong(newPicAddKey, time);
    }

    public void saveNewPic(String url, long addTime, long showTime){
      setNewPic(url);
      setNewPicAddTime(addTime);
      setShowTime(showTime);
    }

  public long getNewPicAddTime(){
    PrefStore prefs = PrefStore.getInstance(context);
    // Returns 0 when no add time has been stored.
    return prefs.getLong(newPicAddKey, 0);
  }

  public void setShowTime(long time){
    PrefStore prefs = PrefStore.getInstance(context);
    prefs.putLong(showTimeKey, time);
  }

  public long getShowTime(){
    PrefStore prefs = PrefStore.getInstance(context);
    // When no show time is stored, the fallback comes from O00000Oo_2.O0000OOo() at read time, not
    // from a fixed constant.
    return prefs.getLong(showTimeKey, O00000Oo_2.O0000OOo());
  }

}
