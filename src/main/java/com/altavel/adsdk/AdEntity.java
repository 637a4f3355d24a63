/*
 * Plain data holder for one ad response. AdEntityParser fills these public fields from the server
 * JSON, and AdWebClient reads them to report clicks and to route downloads or landing pages. Lists
 * and maps start empty rather than null, so readers can iterate or call isEmpty without null
 * checks. Fields missing from the response keep their Java defaults or the initial values set
 * here.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.entity.WordsEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class AdEntity {

    /**
     * Stays -1 only when the response text is not valid JSON, because the parser assigns "res"
     * right after building the JSONObject.
     */
    public int result = -1;
    public String message;

    public int adType;

    public String imageUrl;
    public String title;
    public String description;
    public String text;
    public ArrayList<String> clickUrls = new ArrayList<String>();
    public ArrayList<String> impressionUrls = new ArrayList<String>();
    public int action;
    public String landingPage;
    public int adWidth;
    public int adHeight;
    public String logoUrl;
    public String html;

    public String iconUrl;

    // video
    public String videoUrl;
    public String videoLandingUrl;
    public String landingPicUrl;
    /**
     * Keyed by the integer parsed from each key of the video "pt" object, each mapped to that
     * key's URL list. For example, {"25":["a"]} gives 25 -> [a].
     */
    public HashMap<Integer, ArrayList<String>> progressUrls = new HashMap<Integer, ArrayList<String>>();
    public int duration;

    public int keepTime;
    public String videoHtml;
    public ArrayList<String> landingClickUrls = new ArrayList<String>();
    public ArrayList<String> landingCloseUrls = new ArrayList<String>();
    public ArrayList<String> videoStartUrls = new ArrayList<String>();
    public ArrayList<String> videoCompleteUrls = new ArrayList<String>();
    public ArrayList<String> videoImpressionUrls = new ArrayList<String>();

    public int style;
    public String packageName;

    public String deepLink;

    public ArrayList<String> downloadSuccessUrls = new ArrayList<String>();
    public ArrayList<String> installSuccessUrls = new ArrayList<String>();
    public ArrayList<String> keywords = new ArrayList<String>();
    public ArrayList<String> appActiveUrls = new ArrayList<String>();
    public int singleInstallFlag;
    public String md5;
    public int reportType;
    public ArrayList<String> componentNames = new ArrayList<String>();
    public String installAction;
    public String appName;
    public String appIcon;

    public int gotoMi;

    public int touchable;
    public int hideLogo;

    public String adLogo;
    public int clickType;
    public boolean playGame;

    public String denyPackages;
    public String havePackages;

    // --------------videoExt-------------
    ArrayList<String> ruleUrls = new ArrayList<String>();

    /**
     * Package-private. The parser adds only "words" entries that carry all of s, w and c.
     */
    ArrayList<WordsEntity> wordList = new ArrayList<>();

    public int isMute;
    public int isSoundToggle;

    //from config
    public int isButton;
    public int buttonId;
    public int logoId;
    public int buttonSize;
    public int downloadTimes;
    public int waitSeconds;
    public int hideDownloadTip;
    /**
     * These initial values apply whenever the ctrl block omits noxy, noadnum or noadwait, since
     * the parser assigns those fields only when their keys are present.
     */
    public int noXy=0;
    public int noAdNum=5;
    public int noAdWait=1;
    //----------videoExt----------------
    public String videoMd5;

    @Override
    public String toString() {
        // Labels use the short JSON keys the parser reads (res, adt, lpg and so on), so a logged
        // entity can be matched field by field against the raw response. Fields set from ctrl and
        // some video keys, such as videoMd5 and isMute, are not printed.
        return "AdEntity{" +
            "res=" + result +
            ", msg='" + message + '\'' +
            ", adt=" + adType +
            ", img='" + imageUrl + '\'' +
            ", title='" + title + '\'' +
            ", desc='" + description + '\'' +
            ", txt='" + text + '\'' +
            ", click=" + clickUrls +
            ", imp=" + impressionUrls +
            ", act=" + action +
            ", lpg='" + landingPage + '\'' +
            ", adw=" + adWidth +
            ", adh=" + adHeight +
            ", logo='" + logoUrl + '\'' +
            ", html='" + html + '\'' +
            ", icon='" + iconUrl + '\'' +
            ", vurl='" + videoUrl + '\'' +
            ", lurl='" + videoLandingUrl + '\'' +
            ", lpic='" + landingPicUrl + '\'' +
            ", pt=" + progressUrls +
            ", duation=" + duration +
            ", keep=" + keepTime +
            ", vhtml='" + videoHtml + '\'' +
            ", lpgclick=" + landingClickUrls +
            ", lpgclose=" + landingCloseUrls +
            ", vs=" + videoStartUrls +
            ", vc=" + videoCompleteUrls +
            ", vi=" + videoImpressionUrls +
            ", st=" + style +
            ", pkg='" + packageName + '\'' +
            ", downsucc=" + downloadSuccessUrls +
            ", installsucc=" + installSuccessUrls +
            ", kt=" + keywords +
            ", appactive=" + appActiveUrls +
            ", sin=" + singleInstallFlag +
            ", md5='" + md5 + '\'' +
            ", rpt=" + reportType +
            ", cname=" + componentNames +
            ", iaction='" + installAction + '\'' +
            ", gotomi=" + gotoMi +
            ", appname='" + appName + '\'' +
            ", appicon='" + appIcon + '\'' +
            ", istouch=" + touchable +
            ", hidelogo=" + hideLogo +
            ", dplink='" + deepLink + '\'' +
            ", adlogo='" + adLogo + '\'' +
            ", clktype=" + clickType +
            ", isplaygame=" + playGame +
            ", denypkg='" + denyPackages + '\'' +
            ", havepkg='" + havePackages + '\'' +
            ", ruleurl=" + ruleUrls +
            ", words=" + wordList +
            '}';
    }
}
