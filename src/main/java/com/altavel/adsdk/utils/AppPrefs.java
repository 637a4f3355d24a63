/*
 * Keeps the SDK's saved state in one private SharedPreferences file: config update time, device
 * id, a merged set of validated ids, sign-in records, per-ad-type show times and counts, and
 * per-tag no-ad limits. getInstance creates the single instance on the first call that has a
 * non-null context. That instance stores the application context in a static field that every
 * other method reads, so getInstance must succeed before any accessor runs. Most getters fall back
 * to 0 or an empty string when their key is absent, and each setter writes one key and commits
 * synchronously.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.altavel.adsdk.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 存取SDK相关信息.
 * 包括配置时间,设备ID,验证过的ID,广告展示时间和次数等
 */
public class AppPrefs {

    /**
     * Created lazily and never replaced; stays null until getInstance receives a non-null context.
     */
    private static AppPrefs instance;

    /**
     * Static and set from getApplicationContext, so the singleton holds no reference to the
     * shorter-lived context a caller passes in; every preference method reads it.
     */
    private static Context appContext;

    private AppPrefs(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls cannot build two instances. A null context on the first call
     * returns null and leaves the slot empty for a later call; once the instance exists, the
     * context argument is ignored.
     */
    public synchronized static AppPrefs getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new AppPrefs(context);
            }
        }
        return instance;
    }

    /**
     * 获取配置更新时间
     */
    public int getConfigTime() {
        // Returns 0 when updateConfigTime has never run, so callers can treat 0 as no recorded
        // update.
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getInt("config_time", 0);
    }

    /**
     * 更新配置时间
     */
    public void updateConfigTime() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        // Stores whatever int DeviceInfo.getDateKey returns; getConfigTime reads it back
        // unchanged.
        int time = DeviceInfo.getDateKey();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("config_time", time);
        editor.commit();
    }

    /**
     * 获取lgd
     */
    public String getLgd() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when setLgd has never run.
        return sp.getString("lgd", "");
    }

    /**
     * 保存lgd
     */
    public void setLgd(String lgd) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lgd", lgd);
        editor.commit();
    }

    /**
     * 获取ltd
     */
    public String getLtd() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getString("ltd", "");
    }

    /**
     * 保存ltd
     */
    public void setLtd(String ltd) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ltd", ltd);
        editor.commit();
    }

    /**
     * 获取用户设备ID
     */
    public String getDid() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        // Unlike the other string getters this defaults to null, and null skips both normalization
        // steps, so callers must handle a missing id.
        String _did = sp.getString("altavel_did", null);
        // did不包含"-"
        if (_did != null) {
            _did = _did.replace("-", "").trim();
        }
        // did长度最长为32
        if (_did != null && _did.length() > 32) {
            // Example: a 36-character id with four hyphens becomes 32 characters after the replace
            // and is not cut; a 40-character id without hyphens keeps only its first 32.
            _did = _did.substring(0, 32);
            SdkLog.log("info", "getDid---------->" + _did);
        }
        return _did;
    }

    /**
     * 设置设备ID
     */
    public void setDid(String did) {
        // did不包含"-"
        if (did != null) {
            // Applies the same hyphen removal, trim and 32-character cap as getDid before storing,
            // so the saved value already meets what getDid enforces.
            did = did.replace("-", "").trim();
        }
        // did长度最长为32
        if (did != null && did.length() > 32) {
            did = did.substring(0, 32);
            SdkLog.log("info", "deviceinfo---------->" + did);
        }
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("altavel_did", did);
        editor.commit();
    }

    /**
     * 合并并保存验证过的ID
     *
     * @param imeisrc 需要合并验证的id,以"_"分隔
     * @return 验证合格的id集合
     */
    public ArrayList<String> mergeValidIds(String imeisrc) {
        // 输入的ids 先统一大写
        imeisrc = imeisrc.toUpperCase();
        // The input was uppercased just above, so a null imeisrc throws before anything is read.
        // Stored ids and new ids go into one HashSet, so duplicates collapse to a single entry.
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        Set<String> set = new HashSet<String>();
        // 已存储的id
        String history_im = sp.getString("im", "");
        // StringTokenizer skips empty tokens, so the trailing underscore written after each id
        // yields no empty entry, and an empty stored string yields no tokens.
        StringTokenizer st = new StringTokenizer(history_im, "_");
        String imei;
        while (st.hasMoreTokens()) {
            imei = st.nextToken();
            // Ids saved earlier are validated again, so any that fail isValidId are dropped from
            // the saved list on this write.
            if (isValidId(imei)) { // 验证ID合格,加入集合
                set.add(imei);
            }
        }
        // 本次传来的imeisrc
        StringTokenizer stnew = new StringTokenizer(imeisrc, "_");
        while (stnew.hasMoreTokens()) {
            imei = stnew.nextToken();
            if (isValidId(imei)) { // 验证ID合格,加入集合
                set.add(imei);
            }
        }
        // 合并并返回正确的id集合
        ArrayList<String> iList = new ArrayList<String>();
        // Rebuilds the stored string from the set: ids A and B give "A_B_". The order follows the
        // HashSet, not input order, and the returned list holds the same ids in the same order.
        history_im = "";
        Iterator<String> iit = set.iterator();
        while (iit.hasNext()) {
            imei = iit.next();
            iList.add(imei);
            history_im += (imei + "_");
        }
        SharedPreferences.Editor editor = sp.edit();
        // Overwrites the previous value, so the saved set becomes the union of the ids that were
        // valid before and the valid ids just passed in.
        editor.putString("im", history_im);
        editor.commit();
        return iList;
    }

    /**
     * Checks in order: non-null with 12 to 18 characters, only hex digits, and no run of nine
     * equal decimal digits. Example: "0123456789AB" (12 hex characters) passes, while
     * "1000000000AB" fails because it contains nine zeros in a row.
     */
    public static boolean isValidId(String id) {
        // Compiled on every call; because the length check runs first, the pattern only ever sees
        // strings of 12 to 18 characters.
        Pattern p = Pattern.compile("^[0-9A-Fa-f]{12,18}+$");
        // id不为空,长度12到18位,且为十六进制字符
        if (id == null || id.length() < 12 || id.length() > 18) {
            return false;
        } else {
            // After both checks, 12 to 18 hex characters pass.
            Matcher m = p.matcher(id);
            // 验证id不包含9个连续相同的数字
            if (!m.matches() || id.indexOf("000000000") != -1 || id.indexOf("111111111") != -1 || id.indexOf("222222222") != -1
                    || id.indexOf("333333333") != -1 || id.indexOf("444444444") != -1 || id.indexOf("555555555") != -1 || id.indexOf("666666666") != -1
                    || id.indexOf("777777777") != -1 || id.indexOf("888888888") != -1 || id.indexOf("999999999") != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取最后一次清理文件夹的时间
     */
    public long getDelDirTime() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        // 0 means no clean was ever recorded; cleanExpiredDownloads relies on this to detect its
        // first run.
        return sp.getLong("DEL_DIR_TIME", 0);
    }

    /**
     * 更新清理时间
     */
    public void updateDelDirTime() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Wall-clock milliseconds, later compared against System.currentTimeMillis in
        // cleanExpiredDownloads.
        editor.putLong("DEL_DIR_TIME", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 保存SIGNIN_AID记录
     */
    public void saveSigninAid(String aid, String bid) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is the fixed prefix followed by aid, so aid "42" gives "SIGNIN_AID42". Each aid
        // gets its own entry, and a second save for the same aid overwrites the first.
        editor.putString("SIGNIN_AID" + aid, bid);
        editor.commit();
    }

    public String getSigninAid(String aid) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        // Returns an empty string when nothing was saved for this aid; containsKey with the full
        // prefixed key tells a missing entry from a saved empty one.
        return sp.getString("SIGNIN_AID" + aid, "");
    }

    public Boolean containsKey(String key) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        // Takes a raw key, so callers must build prefixed keys, such as those from saveSigninAid,
        // themselves; the result is a boxed Boolean.
        return sp.contains(key);
    }

    /**
     * 保存开屏时间
     */
    public void setSTime(String time) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The time is stored as the given string, unparsed. Each ad type (S, B, I, V, N) has its
        // own time key and count key in the same file.
        editor.putString("STIME", time);
        editor.commit();
    }

    public String getSTime() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getString("STIME", "");
    }

    /**
     * 设置开屏最后展示次数
     */
    public void setSCount(int scnt) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // getSCount reads this key and returns 0 when it was never set.
        editor.putInt("SCONT", scnt);
        editor.commit();
    }

    public int getSCount() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getInt("SCONT", 0);
    }

    /**
     * 保存Banner时间
     */
    public void setBTime(String time) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BTIME", time);
        editor.commit();
    }

    public String getBTime() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getString("BTIME", "");
    }

    /**
     * 设置Banner最后展示次数
     */
    public void setBCount(int scnt) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same pattern as the S count under its own key; getBCount defaults to 0.
        editor.putInt("BCONT", scnt);
        editor.commit();
    }

    public int getBCount() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getInt("BCONT", 0);
    }

    /**
     * 保存插屏时间
     */
    public void setITime(String time) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ITIME", time);
        editor.commit();
    }

    public String getITime() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getString("ITIME", "");
    }

    /**
     * 设置插屏最后展示次数
     */
    public void setICount(int scnt) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same pattern under its own key; getICount defaults to 0.
        editor.putInt("ICONT", scnt);
        editor.commit();
    }

    public int getICount() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getInt("ICONT", 0);
    }

    /**
     * 保存视频时间
     */
    public void setVTime(String time) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("VTIME", time);
        editor.commit();
    }

    public String getVTime() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getString("VTIME", "");
    }

    /**
     * 设置视频最后展示次数
     */
    public void setVCount(int scnt) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same pattern under its own key; getVCount defaults to 0.
        editor.putInt("VCONT", scnt);
        editor.commit();
    }

    public int getVCount() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getInt("VCONT", 0);
    }

    /**
     * 保存原生时间
     */
    public void setNTime(String time) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("NTIME", time);
        editor.commit();
    }

    /**
     * 获取原生时间
     */
    public String getNTime() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getString("NTIME", "");
    }

    /**
     * 设置原生最后展示次数
     */
    public void setNCount(int scnt) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same pattern under its own key; getNCount defaults to 0.
        editor.putInt("NCONT", scnt);
        editor.commit();
    }

    /**
     * 获取原生最后展示次数
     */
    public int getNCount() {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getInt("NCONT", 0);
    }

    /**
     * 设置无广告上限,最小为5
     */
    public void setNoAdNum(String tag, int ntime) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Values below 5 are raised to 5, so 3 is stored as 5 while 7 stays 7. Because getNoAdNum
        // also defaults to 5, it never returns less than 5 for keys written here.
        if (ntime < 5) {
            ntime = 5;
        }
        // The key is tag followed by a fixed suffix, so tag "x" gives "xNOADNUM" and each tag
        // keeps its own limit.
        editor.putInt(tag + "NOADNUM", ntime);
        editor.commit();
    }

    /**
     * 设置无广告等待时间
     */
    public void setNoAdWait(String tag, int time) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 无广告等待时间最小为1
        if (time < 1) {
            // A wait of 0 or below is stored as 1, which matches the default getNoAdWait returns
            // when unset.
            time = 1;
        }
        editor.putInt(tag + "NOADWAIT", time);
        editor.commit();
    }

    /**
     * 获取无广告上限
     */
    public int getNoAdNum(String tag) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        // The default of 5 matches the floor that setNoAdNum applies.
        return sp.getInt(tag + "NOADNUM", 5);
    }

    /**
     * 获取无广告等待时间
     */
    public int getNoAdWait(String tag) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        return sp.getInt(tag + "NOADWAIT", 1);
    }
    /**
     * 保存appid
     */
    public void saveAppId(String appId) {
        SharedPreferences sp = appContext.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Written under the plain key "appid", with no tag or prefix.
        editor.putString("appid", appId);
        editor.commit();

    }

}
