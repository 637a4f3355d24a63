/*
 * Decides from locally stored state whether the SDK should go ahead. isPackageAllowed checks a
 * deny rule and a require rule against the installed apps. isAdAllowed throttles each ad type
 * using a failure counter and a cooldown window kept in AppPrefs. The manager holds no state of
 * its own. isAdAllowed also writes to AppPrefs when a cooldown starts or ends.
 */
package com.altavel.adsdk.rule;

import android.content.Context;
import android.text.TextUtils;

import com.altavel.adsdk.utils.AppPrefs;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.SdkLog;

import java.util.ArrayList;

public class RuleManager {
    public static RuleManager getInstance() {
        return instance;
    }

    private static RuleManager instance=new RuleManager();

    public boolean isPackageAllowed(Context context,String denyPackage,String havePackage,ArrayList<String> ruleUrls){

            // With neither rule set, everything is allowed.
            if (TextUtils.isEmpty(denyPackage) && TextUtils.isEmpty(havePackage)) {
                SdkLog.log("info", "RuleManage" + "--" + "isValid:true");
               return  true;
             }

            if (!TextUtils.isEmpty(denyPackage)) {
                // isDenypkg is the negation of containsInstalledPackage, so true means the deny
                // check passed.
                boolean isDenypkg = !AppUtils.containsInstalledPackage(context,
                        denyPackage);
                SdkLog.log("info", "RuleManage" + "--" + "denypkg:" + denyPackage + "---------" + "isDenypkg:" + isDenypkg);
                // A failed deny check returns false at once. A passed one returns true only when
                // there is no require rule; otherwise the require rule decides. For example, if
                // deny passes and havePackage is set, the result is isHavepkg.
                if (!isDenypkg || TextUtils.isEmpty(havePackage)) {
                    return  isDenypkg;
                }
            }
            if (!TextUtils.isEmpty(havePackage)) {
                boolean isHavepkg = AppUtils.containsInstalledPackage(context,
                        havePackage);
                SdkLog.log("info", "RuleManage" + "--" + "havepkg:" + havePackage + "---------" + "isHavepkg:" + isHavepkg);
                return  isHavepkg;
            }
            return false;
    }


    //广告请求打开意愿
    public  boolean isAdAllowed(Context context, String adType){
        try
        {
            AppPrefs prefs=AppPrefs.getInstance(context);
                // These are per-type thresholds. valueNADnum is the failure count at which a
                // cooldown starts, and valueNADwatch is the window length passed to
                // CommonUtils.isWithinHours.
                int valueNADnum=prefs.getNoAdNum(adType);
                int valueNADwatch=prefs.getNoAdWait(adType);
                SdkLog.log(getClass().getName(),adType+":"+"频次:"+valueNADnum);
                SdkLog.log(getClass().getName(),adType+":"+"时间:"+valueNADwatch);
                // Every branch has the same shape with its own count and time in AppPrefs. Below
                // the threshold the ad is allowed. At or above it, a start time is stamped if none
                // exists, and the ad is blocked while isWithinHours reports the window still open.
                // After that, the count and time are reset and the ad is allowed again.
                if (adType.equals("splash")) {
                    int sCount = prefs.getSCount();
                    String sNotShowTime = prefs.getSTime();
                    SdkLog.log(getClass().getName(),adType+":"+"失败次数:"+sCount);
                    // Example with a threshold of 5: counts 0 to 4 return true. At count 5, the
                    // first call stamps the current time, and the outcome then depends on
                    // isWithinHours for that stamp and now.
                    if (sCount < valueNADnum) {
                        return true;
                    } else {
                        if (sNotShowTime.isEmpty()) {
                            // The stamp is set only the first time the threshold is reached, so
                            // later calls measure the window from this moment rather than from
                            // each call. The same pattern formats both the stamp and now, so the
                            // two strings are always read alike.
                            prefs.setSTime( CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                        }
                        boolean isSIn = CommonUtils.isWithinHours(prefs.getSTime(),
                                CommonUtils.formatNow("yyyy-M-d HH:mm:ss"), valueNADwatch);
                        if (isSIn) {
                            return false;
                        } else {
                            // The window has passed. Clearing both values lets the count start
                            // over from 0.
                            prefs.setSCount( 0);
                            prefs.setSTime( "");
                            return true;
                        }
                    }
                } else if (adType.equals("banner")) {
                    int bCount = prefs.getBCount();
                    String bNotShowTime = prefs.getBTime();
                    SdkLog.log(getClass().getName(),adType+":"+"失败次数:"+bCount);
                    // Same rule as splash, using the banner count and time.
                    if (bCount < valueNADnum) {
                        return true;
                    } else {
                        if (bNotShowTime.isEmpty()) {
                            prefs.setBTime(CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                        }
                        boolean isBIn = CommonUtils.isWithinHours(prefs.getBTime(),
                                CommonUtils.formatNow("yyyy-M-d HH:mm:ss"), valueNADwatch);
                        if (isBIn) {
                            return false;
                        } else {
                            prefs.setBCount( 0);
                            prefs.setBTime( "");
                            return true;
                        }
                    }

                } else if (adType.equals("interst")) {
                    int iCount = prefs.getICount();
                    String iNotShowTime = prefs.getITime();
                    SdkLog.log(getClass().getName(),adType+":"+"失败次数:"+iCount);

                    // Same rule for the "interst" type, using its own count and time.
                    if (iCount < valueNADnum) {
                        return true;
                    } else {
                        if (iNotShowTime.isEmpty()) {
                            prefs.setITime( CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                        }
                        boolean isIIn = CommonUtils.isWithinHours(prefs.getITime(),
                                CommonUtils.formatNow("yyyy-M-d HH:mm:ss"), valueNADwatch);
                        if (isIIn) {
                            return false;
                        } else {
                            prefs.setICount( 0);
                            prefs.setITime( "");
                            return true;
                        }
                    }

                } else if (adType.equals("video")) {
                    int vCount = prefs.getVCount();
                    String vNotShowTime = prefs.getVTime();
                    SdkLog.log(getClass().getName(),adType+":"+"失败次数:"+vCount);

                    // Same rule for video, using its own count and time.
                    if (vCount < valueNADnum) {
                        return true;
                    } else {
                        if (vNotShowTime.isEmpty()) {
                            prefs.setVTime( CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                        }
                        boolean isVIn = CommonUtils.isWithinHours(prefs.getVTime(),
                                CommonUtils.formatNow("yyyy-M-d HH:mm:ss"), valueNADwatch);
                        if (isVIn) {
                            return false;
                        } else {
                            prefs.setVCount(0);
                            prefs.setVTime("");
                            return true;
                        }
                    }

                } else if (adType.equals("feed")) {
                    int nCount = prefs.getNCount();
                    String nNotShowTime = prefs.getNTime();
                    SdkLog.log(getClass().getName(),adType+":"+"失败次数:"+nCount);
                    // Same rule for feed, using its own count and time.
                    if (nCount < valueNADnum) {
                        return true;
                    } else {
                        if (nNotShowTime.isEmpty()) {
                            prefs.setNTime( CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                        }
                        boolean isNIn = CommonUtils.isWithinHours(prefs.getNTime(),
                                CommonUtils.formatNow("yyyy-M-d HH:mm:ss"), valueNADwatch);
                        if (isNIn) {
                            return false;
                        } else {
                            prefs.setNCount( 0);
                            prefs.setNTime( "");
                            return true;
                        }
                    }

                }
        }catch (Throwable e){
           // Any error, such as a stored time that CommonUtils cannot handle, is printed and then
           // falls through to allow.
           e.printStackTrace();

       }
        // Unknown ad types also reach this line, so any type not listed above is never throttled.
        return true;


    }

}
