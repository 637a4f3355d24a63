/*
 * Runs a two-step sign-in exchange through RequestSender as a process-wide singleton. signIn
 * stores the context and app id, then queues a GET to the sign-in endpoint at the head of the
 * request queue, tagged with priority 265. The result returns to onSuccess, which acts only on
 * that tag. If the response names the rule aid and nothing is recorded for it today, onSuccess
 * builds a second request. That request carries the rule's rid and slf, the common query
 * parameters, and an encrypted list of which server-named packages are installed. It is sent with
 * tag 266, and today's date is stored for the aid.
 */
package com.altavel.adsdk.error;

import android.content.Context;
import android.text.TextUtils;

import com.altavel.adsdk.entity.SignInEntity;
import com.altavel.adsdk.http.RequestParams;
import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.parser.SignInParser;
import com.altavel.adsdk.utils.AppPrefs;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.SdkLog;
import com.altavel.adsdk.utils.UrlBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SignInManager implements RequestParams.ResultCallback {

    /**
     * Only a response whose aid equals this value triggers the follow-up request.
     */
    private final String signInRuleType="1001";

    public static SignInManager getInstance() {
        return instance;
    }

    private static SignInManager instance=new SignInManager();

    private Context context;
    private String appId;



    /**
     * onSuccess reuses the context and app id stored here, so they always reflect the most recent
     * signIn call.
     */
    public void signIn(Context context, String appId,String pkgName){
        this.context=context;
        this.appId=appId;

        SdkLog.log("mHandler","signin");

        // Priority 265 marks the first-step request, and onSuccess uses it to recognise the
        // response.
        RequestSender.addGetTaskToHead("http://api.adnetwork.example/sdk/signin.php?"+ UrlBuilder.buildQueryParams(context,appId),265, new SignInParser(),this);




    }

    @Override
    public void onSuccess(Object o) {
       SdkLog.log(getClass().getName(),"onResult-->SIGNIN_RULE:"+o.toString());
        try
        {
            RequestParams params= (RequestParams) o;

            // Responses tagged 266, from the follow-up request, fail this check and are ignored.
            if (params.priority== 265) {
                SignInEntity signInEntity= (SignInEntity) params.extra;
                if (signInEntity.ret==0&&null!=signInEntity.getAid()&&!signInEntity.getAid().isEmpty()&&null!=signInEntity.getUrl()&&!signInEntity.getUrl().isEmpty()) {
                    AppPrefs appPrefs = AppPrefs.getInstance(context);
                    //签到ID未记录或记录的不是今天
                    if(!appPrefs.containsKey("SIGNIN_AID"+signInEntity.getAid())||!appPrefs.getSigninAid(signInEntity.getAid()).equals(CommonUtils.getTodayDate())){
                        if(signInEntity.getAid().equals(signInRuleType)&&!TextUtils.isEmpty(signInEntity.getUrl())){
                            ArrayList<String> pkgList= signInEntity.getPkgList();
                            String url=signInEntity.getUrl();
                            String param="?&rid="+signInEntity.getRid()+"&slf="+signInEntity.getSlf();

                            param+=UrlBuilder.buildQueryParams(context,appId);
                            String apps="";
                            // Entries are joined with ';' and no trailing separator. For example,
                            // [a, b] with only a installed gives "a:Y;b:N". A null package list
                            // throws here, and the catch below swallows it, so nothing is sent.
                            for(int i=0;i<pkgList.size();i++){
                                if(i<pkgList.size()-1){
                                    apps+=checkPackageState(pkgList.get(i))+";";
                                }else{
                                    apps+=checkPackageState(pkgList.get(i));
                                }
                            }

                            com.altavel.adsdk.utils.crypto.RsaEncryptor rsa=new com.altavel.adsdk.utils.crypto.RsaEncryptor();
                            rsa.loadPublicKey("" +
                                    "" +
                                    "" +
                                    "" +
                                    "" +
                                    "" +
                                    "");

                            // The package states are encrypted and then URL-encoded, because the
                            // ciphertext is placed in a query string.
                            String enApps=rsa.encrypt(apps);
                            enApps=URLEncoder.encode(enApps,"utf-8");


                            param+="&apps="+enApps;

                            url+=param;
                            RequestSender.addGetTaskToHead(url,266, new SignInParser(),this);
                            // The date is saved only after the request is queued. An exception at
                            // any earlier step skips the save, so the next matching response tries
                            // again.
                            AppPrefs.getInstance(context).saveSigninAid(signInEntity.getAid(), CommonUtils.getTodayDate());
                        }
                    }
                }
            }
        }catch (Exception e){
            // Cast, encryption and encoding failures all end here and are only printed. Nothing
            // reaches the caller.
            e.printStackTrace();
        }

    }

    private String checkPackageState(String packageName) {
        // Each package becomes "name:Y" if installed and "name:N" otherwise.
        if (AppUtils.isAppInstalled(context, packageName)) {
             return packageName + ":" + "Y";
        } else {
             return packageName + ":" + "N";
        }
     }

    @Override
    public void onFailure(Object o) {
        // A logging failure, such as a null result whose toString throws, is swallowed so it never
        // propagates out of this callback.
        try
        {
           SdkLog.log(getClass().getName(),"onError-->SIGNIN_RULE:"+o.toString());
        }
        catch(Exception e) {
        }
    }



}
