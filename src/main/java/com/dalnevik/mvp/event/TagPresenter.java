/*
 * Builds lists of ad tags and name strings from the remote config. Each getter reads a string list
 * under one key of the Dove object taken from SdkConfig and, when that gives nothing usable, falls
 * back to a single entry decrypted from a built-in string with Crypto.decrypt. Tag getters wrap
 * non-empty strings in AdItem; name getters return plain strings.
 */
package com.dalnevik.mvp.event;

import android.text.TextUtils;

import com.ads.callback.AdItem;
import com.dalnevik.base.model.BaseModel;
import com.dalnevik.util.Crypto;
import com.dalnevik.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class TagPresenter extends BaseModel {


  private String albumName = "Album";

  private SdkConfig sdkConfig = SdkConfig.getInstance();
  /**
   * Both caches are built once, when the presenter is created, from whatever SdkConfig holds at
   * that moment.
   */
  private JsonParser doveCache = new JsonParser(sdkConfig.getJsonConfig("Dove"));
  private JsonParser adOffCache = new JsonParser(sdkConfig.getJsonConfig("adOff"));

  private String decryptTag(String encryptedTag){
    return Crypto.decrypt(encryptedTag);
  }

  private List<AdItem> toTagList(List<String> tags){
    // Null and empty input both give null rather than an empty list.
    if(tags==null || tags.size()==0) return null;
    List<AdItem> result = new ArrayList<>();
    for(String tag:tags){
      addTag(result, tag);
    }
    // Returns null when every entry was blank, for example a list of two empty strings, so
    // callers' null checks catch that case too.
    return result.size()==0?null:result;
  }

  private void addTag(List<AdItem> result,String tag){
    // TextUtils.isEmpty is true for both null and empty strings, so neither ever becomes an
    // AdItem.
    if (!TextUtils.isEmpty(tag)) {
      result.add(new AdItem(tag));
  }
  }

  private List<String> readStringList(String name){
    return doveCache.getStringList(name);
  }

  /**
   * 解密字符串，结果非空时加入列表
   * @param result
   * @param encryptKey
   */
  private void addDecodedTag(List<AdItem> result,String encryptKey){
    String tag = decryptTag(encryptKey);
    if (!TextUtils.isEmpty(tag)) {
      result.add(new AdItem(tag));
    }
  }

  public List<AdItem> getStartInTags() {
    // Falls back when the StartIn list is missing, empty or all blank; if the decrypted fallback
    // is itself empty, an empty list, not null, is returned.
    List<AdItem> result = toTagList(readStringList("StartIn"));
    if(result==null){
      result=new ArrayList<>();
      addDecodedTag(result,"363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC58955461A0BFCDD094C244A132D4BE2B141C");
    }
    return result;
  }

  public List<String> getHnNames() {
    List<String> list = readStringList("HN");
    // Only a null list triggers the fallback; an empty HN list from the config is returned empty,
    // unlike the tag getters, where an empty list also falls back. The decrypted entry is added
    // even if it is empty.
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC58956DFC890BF28419116AAE8844A2CC4168"));
    }
    return list;
  }

  public List<AdItem> getDoneInTags() {
    // Same rule as getStartInTags, keyed on DoneIn.
    List<AdItem> result = toTagList(readStringList("DoneIn"));
    if(result==null){
      result=new ArrayList<>();
      addDecodedTag(result,"363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC58956BA3627DA2EE180A4889F3CE6B243815");
    }
    return result;
  }

  public List<String> getHsnNames() {
    // Same null-only fallback as getHnNames, keyed on HSN.
    List<String> list = readStringList("HSN");
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC5895C8E74F7E5EF2989CDA97CC59A8A24A49"));
    }
    return list;
  }

  public List<AdItem> getWmInTags() {
    // Same rule as getStartInTags, keyed on WMIn.
    List<AdItem> result = toTagList(readStringList("WMIn"));
    if(result==null){
      result=new ArrayList<>();
      addDecodedTag(result,"363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC5895CCE148A031FF27676A574F2ABDDC0F3D");
    }
    return result;
  }

  public List<AdItem> getPqInTags() {
    // Same rule as getStartInTags, keyed on PQIn.
    List<AdItem> result = toTagList(readStringList("PQIn"));
    if(result==null){
      result=new ArrayList<>();
      addDecodedTag(result,"363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC589586A3FBE19B64B9B209C241553F67356A");
    }
    return result;
  }

  public List<String> getPrnNames() {
    // Same null-only fallback as getHnNames, keyed on PRN.
    List<String> list = readStringList("PRN");
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC589547C3272367944640578DCD6DF84DD831"));
    }
    return list;
  }

  public List<String> getErnNames() {
    // Same null-only fallback, keyed on ERN; the remaining name getters repeat it with GAN, GPN,
    // SPN, SAN, B1R and TR.
    List<String> list = readStringList("ERN");
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC5895113ED531AC2D3A60C051060D2CD5B568"));
    }
    return list;
  }

  public List<String> getGanNames() {
    List<String> list = readStringList("GAN");
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC58951BD2BF8080C60CFAF81AF53BD262016D"));
    }
    return list;
  }

  public List<String> getGpnNames() {
    List<String> list = readStringList("GPN");
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC5895D664DB423DBCF5EF28D01B6C2AF5511B"));
    }
    return list;
  }

  public List<String> getSpnNames() {
    List<String> list = readStringList("SPN");
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC5895AE8D2B9BCFB9EEBCD412033315DCD49F"));
    }
    return list;
  }

  public List<String> getSanNames() {
    List<String> list = readStringList("SAN");
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC5895166E07D97A48ABAE30767AB2F26D7449"));
    }
    return list;
  }

  public List<String> getB1rNames() {
    List<String> list = readStringList("B1R");
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC58959802B8DB67DCA13AEBBA588D93F3B60E"));
    }
    return list;
  }

  public List<String> getTrNames() {
    List<String> list = readStringList("TR");
    if(list == null){
      list = new ArrayList<>();
      list.add(decryptTag("363D9529077952027D2C01BEBFBF48DBF24FAE3E9FDC5895A17B41A633152D329CE318614EA5191C"));
    }
    return list;
  }


  public boolean isSupported(){
    // Returns true unconditionally; nothing in this class can make it report false.
    return true;
  }

}
