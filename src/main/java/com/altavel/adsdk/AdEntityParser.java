/*
 * Turns one ad-response JSON text into an AdEntity, reading the top-level status fields and then
 * the nested "ad" object with its "ctrl", "adext" and "videoext" sections. The outer try catches
 * JSONException from any unguarded getter, so a malformed value stops parsing at that point. The
 * entity then comes back with only the fields read before it. The ctrl block, most URL arrays and
 * the progress map each have their own catch, so a failure inside them loses only that part.
 * Besides filling the entity, parsing writes AdConstants.videoInterstitialFull, a static shared
 * with other code.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.entity.WordsEntity;
import com.altavel.adsdk.utils.SdkLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdEntityParser extends JsonHelper<AdEntity> {
    /**
     * Accepts any object whose string form is JSON and always returns a new entity, never null. A
     * null argument fails at the log call with NullPointerException, which is outside the try and
     * is not caught.
     */
    @Override
    public Object parse(Object obj) {

        SdkLog.log("AdParser", obj.toString());
        AdEntity adEntity = new AdEntity();
        try {
            // String.valueOf gives the same text the log line printed. Invalid JSON throws here,
            // and the entity returns with result still -1 and every other field at its default.
            JSONObject jsonObject = new JSONObject(String.valueOf(obj));

            adEntity.result = optInt(jsonObject, "res");

            if (adEntity.result == 4) {
                adEntity.message = optString(jsonObject, "msg");
            }
            adEntity.message = optString(jsonObject, "msg");

            // getInt throws on a value that cannot be read as a number. That lands in the outer
            // catch and skips the whole ad section.
            if (jsonObject.has("gotomi")) {
                adEntity.gotoMi = jsonObject.getInt("gotomi");
            }
            // Without an "ad" object, only res, msg and gotomi are set.
            if (jsonObject.has("ad")) {
                JSONObject adJson = jsonObject.getJSONObject("ad");
                adEntity.adType = optInt(adJson, "adt");

                adEntity.imageUrl = optString(adJson, "img");
                adEntity.title = optString(adJson, "title");
                adEntity.description = optString(adJson, "desc");
                adEntity.text = optString(adJson, "txt");

                // This block has its own catch of any Exception. A malformed ctrl block keeps
                // whatever ctrl fields were read before the failure and still lets the click,
                // impression and extension sections parse.
                try {
                    if (adJson.has("ctrl")) {
                        JSONObject ctrlJson = adJson.getJSONObject("ctrl");
                        if (ctrlJson.has("isbtn"))
                            adEntity.isButton = optInt(ctrlJson, "isbtn");
                        if (ctrlJson.has("btnid"))
                            adEntity.buttonId = optInt(ctrlJson, "btnid");
                        if (ctrlJson.has("logoid"))
                            adEntity.logoId = optInt(ctrlJson, "logoid");
                        if (ctrlJson.has("btnsz"))
                            adEntity.buttonSize = optInt(ctrlJson, "btnsz");
                        if (ctrlJson.has("dtimes"))
                            adEntity.downloadTimes = optInt(ctrlJson, "dtimes");
                        if (ctrlJson.has("waitsec"))
                            adEntity.waitSeconds = optInt(ctrlJson, "waitsec");
                        if (ctrlJson.has("hidedtip"))
                            adEntity.hideDownloadTip = optInt(ctrlJson, "hidedtip");
                        if (ctrlJson.has("denypkg"))
                            adEntity.denyPackages = optString(ctrlJson, "denypkg");
                        if (ctrlJson.has("havepkg"))
                            adEntity.havePackages = optString(ctrlJson, "havepkg");
                        if (ctrlJson.has("noxy"))
                            adEntity.noXy = optInt(ctrlJson, "noxy");
                        // Read only when present, so an absent noadnum or noadwait keeps the
                        // entity's initial 5 or 1. The defaults passed here are the same numbers.
                        if (ctrlJson.has("noadnum"))
                            adEntity.noAdNum = optIntWithDefault(ctrlJson, "noadnum",5);
                        if (ctrlJson.has("noadwait"))
                            adEntity.noAdWait = optIntWithDefault(ctrlJson, "noadwait",1);
                        // Writes a static on AdConstants rather than the entity, so the most
                        // recently parsed ad decides its value for all readers.
                        if (ctrlJson.has("video_interstitia_full"))
                            AdConstants.videoInterstitialFull = optInt(ctrlJson, "video_interstitia_full");
                    }
                } catch (Exception e) {
                }

                // The click and impression arrays have no local catch. A wrong type here aborts
                // the rest of the ad parse through the outer catch, leaving every later field
                // unset.
                if (adJson.has("click")) {
                    JSONArray clickUrlsJsonArray = adJson.getJSONArray("click");
                    for (int i = 0; i < clickUrlsJsonArray.length(); i++) {
                        adEntity.clickUrls.add(clickUrlsJsonArray.getString(i));
                    }
                }

                if (adJson.has("imp")) {
                    JSONArray impressionUrlsJsonArray = adJson.getJSONArray("imp");
                    for (int i = 0; i < impressionUrlsJsonArray.length(); i++) {
                        adEntity.impressionUrls.add(impressionUrlsJsonArray.getString(i));
                    }
                }

                if (adJson.has("adlogo")) {
                    adEntity.adLogo = optString(adJson, "adlogo");
                }

                adEntity.action = optInt(adJson, "act");
                adEntity.action = optInt(adJson, "act");

                adEntity.landingPage = optString(adJson, "lpg");

                // clickType stays 0 unless the key is present. The log line below records which
                // value ended up in use.
                if (adJson.has(AdParamKeys.clickTypeKey)) {
                    adEntity.clickType = optInt(adJson, AdParamKeys.clickTypeKey);
                }
                SdkLog.log("info", "AdParser------clktype:" + adEntity.clickType);
                adEntity.adWidth = optInt(adJson, "adw");

                adEntity.adHeight = optInt(adJson, "adh");

                adEntity.logoUrl = optString(adJson, "logo");

                adEntity.html = optString(adJson, "html");

                adEntity.iconUrl = optString(adJson, "icon");

                adEntity.deepLink = optString(adJson, "dplink");

                // 针对应用的扩展
                if (adJson.has("adext")) {
                    // A non-object adext throws to the outer catch, so the video extension below
                    // is then never read.
                    JSONObject adExtJson = adJson.getJSONObject("adext");

                    adEntity.style = optInt(adExtJson, "st");
                    adEntity.packageName = optString(adExtJson, "pkg");

                    try {
                        if (adExtJson.has("downsucc")) {
                            JSONArray tempJSONArray = adExtJson.getJSONArray("downsucc");
                            for (int i = 0; i < tempJSONArray.length(); i++) {
                                adEntity.downloadSuccessUrls.add(tempJSONArray.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                    }

                    if (adExtJson.has("installsucc")) {
                        try {
                            JSONArray tempJSONArray = adExtJson.getJSONArray("installsucc");
                            for (int i = 0; i < tempJSONArray.length(); i++) {
                                adEntity.installSuccessUrls.add(tempJSONArray.getString(i));
                            }
                        } catch (JSONException e) {
                        }
                    }
                    if (adExtJson.has("kt")) {
                        try {
                            JSONArray tempJSONArray = adExtJson.getJSONArray("kt");
                            for (int i = 0; i < tempJSONArray.length(); i++) {
                                adEntity.keywords.add(tempJSONArray.getString(i));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    if (adExtJson.has("appactive")) {
                        try {
                            JSONArray tempJSONArray = adExtJson.getJSONArray("appactive");
                            for (int i = 0; i < tempJSONArray.length(); i++) {
                                adEntity.appActiveUrls.add(tempJSONArray.getString(i));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    adEntity.singleInstallFlag = optInt(adExtJson, "sin");

                    adEntity.md5 = optString(adExtJson, "md5");

                    adEntity.reportType = optInt(adExtJson, "rpt");

                    if (adExtJson.has("cname")) {

                        try {
                            JSONArray tempJSONArray = adExtJson.getJSONArray("cname");
                            for (int i = 0; i < tempJSONArray.length(); i++) {
                                adEntity.componentNames.add(tempJSONArray.getString(i));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    adEntity.installAction = optString(adExtJson, "iaction");

                    adEntity.appName = optString(adExtJson, "appname");

                    adEntity.appIcon = optString(adExtJson, "appicon");
                }

                // 视频扩展
                if (adJson.has("videoext")) {
                    // Most video fields are assigned only when their key exists. lurl and lpic are
                    // always assigned through the helper.
                    JSONObject videoExtObject = adJson.getJSONObject("videoext");
                    if (videoExtObject.has("vurl"))
                        adEntity.videoUrl = optString(videoExtObject, "vurl");

                    if (videoExtObject.has("vmd5"))
                        adEntity.videoMd5 = optString(videoExtObject, "vmd5");

                    if (videoExtObject.has("duation"))
                        adEntity.duration = optInt(videoExtObject, "duation");

                    if (videoExtObject.has("keep"))
                        adEntity.keepTime = optInt(videoExtObject, "keep");

                    adEntity.videoLandingUrl = optString(videoExtObject, "lurl");

                    adEntity.landingPicUrl = optString(videoExtObject, "lpic");

                    // Each key of "pt" becomes an Integer map key. For example,
                    // {"25":["a","b"],"50":["c"]} yields 25 -> [a, b] and 50 -> [c].
                    if (videoExtObject.has("pt")) {
                        try {
                            JSONObject ptJsonObject = videoExtObject.getJSONObject("pt");
                            Iterator ptKeys = ptJsonObject.keys();
                            while (ptKeys.hasNext()) {
                                String key = String.valueOf(ptKeys.next());

                                // A fresh list is built for each key. If the value is not an
                                // array, the inner catch leaves the list empty, and the key is
                                // still put with that empty list.
                                ArrayList<String> progressUrls = new ArrayList<String>();
                                try {
                                    JSONArray ptUreArray = ptJsonObject.getJSONArray(key);
                                    for (int i = 0; i < ptUreArray.length(); i++) {
                                        progressUrls.add(ptUreArray.getString(i));
                                    }
                                } catch (JSONException e) {
                                }

                                // Integer.parseInt throws NumberFormatException on a non-numeric
                                // key. The catch of Exception below then stops the remaining keys
                                // but keeps those already put.
                                adEntity.progressUrls.put(Integer.parseInt(key), progressUrls);
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (videoExtObject.has("vhtml"))
                        adEntity.videoHtml = optString(videoExtObject, "vhtml");

                    if (videoExtObject.has("hidelogo"))
                        adEntity.hideLogo = optInt(videoExtObject, "hidelogo");

                    if (videoExtObject.has("istouch"))
                        adEntity.touchable = optInt(videoExtObject, "istouch");

                    // Each of the mute and sound fields stays 0 when its AdParamKeys key is
                    // absent.
                    if (videoExtObject.has(AdParamKeys.isMuteKey)) {
                        adEntity.isMute = optInt(videoExtObject, AdParamKeys.isMuteKey);
                    }

                    if (videoExtObject.has(AdParamKeys.isIssuonaKey)) {
                        adEntity.isSoundToggle = optInt(videoExtObject, AdParamKeys.isIssuonaKey);
                    }

                    // getJSONObject is outside any local try. A non-object vt ends the whole parse
                    // through the outer catch, so the words list is never read.
                    if (videoExtObject.has("vt")) {
                        JSONObject videoTrack = videoExtObject.getJSONObject("vt");
                        // Each vt array (vs, vc, vi, lpgclick, lpgclose) has its own catch, so one
                        // bad array leaves the others filled.
                        if (videoTrack.has("vs")) {
                            try {
                                JSONArray videoStartArray = videoTrack.getJSONArray("vs");
                                for (int i = 0; i < videoStartArray.length(); i++) {
                                    adEntity.videoStartUrls.add(videoStartArray.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }

                        if (videoTrack.has("vc")) {
                            try {
                                JSONArray videoCompleteArray = videoTrack.getJSONArray("vc");
                                for (int i = 0; i < videoCompleteArray.length(); i++) {
                                    adEntity.videoCompleteUrls.add(videoCompleteArray.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }

                        if (videoTrack.has("vi")) {
                            try {
                                JSONArray videoCompleteArray = videoTrack.getJSONArray("vi");
                                for (int i = 0; i < videoCompleteArray.length(); i++) {
                                    adEntity.videoImpressionUrls.add(videoCompleteArray.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }

                        if (videoTrack.has("lpgclick")) {
                            try {
                                JSONArray landingClickArray = videoTrack.getJSONArray("lpgclick");
                                for (int i = 0; i < landingClickArray.length(); i++) {
                                    adEntity.landingClickUrls.add(landingClickArray.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }

                        if (videoTrack.has("lpgclose")) {
                            try {
                                JSONArray landingCloseArray = videoTrack.getJSONArray("lpgclose");
                                for (int i = 0; i < landingCloseArray.length(); i++) {
                                    adEntity.landingCloseUrls.add(landingCloseArray.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }

                    // One try covers the whole loop. A failing entry stops the later entries while
                    // keeping the earlier ones, and entries lacking any of s, w or c are skipped
                    // without error.
                    if (videoExtObject.has(AdParamKeys.wordsKey)) {
                        try {
                            JSONArray wordsArray = videoExtObject.getJSONArray(AdParamKeys.wordsKey);
                            for (int i = 0; i < wordsArray.length(); i++) {
                                // Each entry is fetched as text and parsed again as its own JSON
                                // object before its fields are read.
                                String wordStr = wordsArray.getString(i);
                                JSONObject wordObj = new JSONObject(wordStr);
                                if (wordObj.has("s") && wordObj.has("w") && wordObj.has("c")) {
                                    WordsEntity wordsEntity = new WordsEntity(wordObj.getInt("s"), wordObj.getString("w"), wordObj.getString("c"));
                                    adEntity.wordList.add(wordsEntity);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }

        // Reached on every path except the null-argument case, with the entity only partly filled
        // when a parse step failed.
        return adEntity;
    }
}
