/*
 * Parses a sign-in response into a SignInEntity, copying each known key only when it is present,
 * so absent keys keep the entity's defaults. The par value holds a second JSON document that
 * supplies the url and a comma-separated package list. A JSONException stops parsing where it
 * occurs. The entity is then returned with whatever was set before that point, and is never null.
 */
package com.altavel.adsdk.parser;

import android.text.TextUtils;

import com.altavel.adsdk.AdParamKeys;
import com.altavel.adsdk.JsonHelper;
import com.altavel.adsdk.entity.SignInEntity;
import com.altavel.adsdk.utils.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInParser extends JsonHelper<SignInEntity> {

    @Override
    public Object parse(Object data) {
        SignInEntity signInEntity = new SignInEntity();
        try {
            // trim drops surrounding whitespace before parsing. data must be non-null, since
            // toString is called on it.
            JSONObject jsonObject = new JSONObject(data.toString().trim());
            if (jsonObject.has("ret")) {
                signInEntity.setRet(optInt(jsonObject, "ret"));
            }
            if (jsonObject.has(AdParamKeys.adIdKey)) {
                signInEntity.setAid(optString(jsonObject, AdParamKeys.adIdKey));
            }
            if (jsonObject.has(AdParamKeys.ridKey)) {
                signInEntity.setRid(optString(jsonObject, AdParamKeys.ridKey));
            }
            if (jsonObject.has("slf")) {
                signInEntity.setSlf(optString(jsonObject, "slf"));
            }
            if (jsonObject.has(AdParamKeys.parKey)) {
                // The par value is itself a JSON string and is parsed a second time. If it is
                // invalid, url and the package list stay unset.
                String parString = optString(jsonObject, AdParamKeys.parKey);
                JSONObject parJsonObject = new JSONObject(parString);
                if (parJsonObject.has("url")) {
                    signInEntity.setUrl(optString(parJsonObject, "url"));
                }
                if (parJsonObject.has("pkg")) {
                    String pkgListStr = optString(parJsonObject, "pkg");
                    // An empty pkg value adds nothing and leaves the list as it was.
                    if (!TextUtils.isEmpty(pkgListStr)) {
                        // "a,b" yields two entries, and a value without a comma is added whole.
                        // split drops trailing empty entries but keeps inner ones, so "a,,b" adds
                        // an empty string.
                        if (pkgListStr.contains(",")) {// com.assa,com.cvssv
                            String[] pkgs = pkgListStr.split(",");
                            for (String pkg : pkgs) {
                                signInEntity.getPkgList().add(pkg);
                            }
                        } else {
                            signInEntity.getPkgList().add(pkgListStr);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Wrapped so that a failure while logging cannot escape parse.
            try {
                SdkLog.log(getClass().getName(), "JSONException:" + e.getMessage());
            } catch (Exception e2) {
            }
        }
        // If par is not valid JSON, the ret, aid, rid and slf values parsed earlier are still set
        // here. If the whole body is not valid JSON, the entity keeps only its defaults.
        return signInEntity;
    }

}
