/*
 * Collects optional settings in the public extras map under one fixed string key per setter, with
 * booleans and ints boxed. Calling a setter again replaces the earlier value. The object travels
 * to the plugin through init.
 */
package com.melsatix.ad.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdParams {

    public Map<String, Object> extras = new HashMap<>();

    /**
     * 是否显示关闭按钮信息
     */
    public void setShowClose(boolean isShowClose) {
        extras.put("KeyIsShowClose", isShowClose);
    }

    /**
     * 关闭按钮出现时间
     * @param second 秒
     */
    public void setCloseComingTime(int second) {
        extras.put("KeyCloseComingTime", second);
    }

    /**
     * 设置sdk环境
     */
    public void setSdkEnv(int sdkEnv) {
        extras.put("KeySdkEnv", sdkEnv);
    }

    /**
     * 设置是否允许sdk自己请求权限
     */
    public void setEnableSdkRequestPermission(boolean enable) {
        extras.put("KeyEnableSdkRequestPermission", enable);
    }

}
