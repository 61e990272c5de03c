/*
 * Requests an access token from the IoT cloud with the client_credential grant, passing appid and
 * secret as GET parameters through HttpUtils to the caller's callback.
 */
package com.dalrafen.sdk.cloud.api;

import android.text.TextUtils;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;

public class TokenApi {

    /**
     * 获取token
     *
     * @param secret    密码
     * @param callBack 回调
     */
    public static void getToken(String appid, String secret, HttpUtils.CallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        // Null or empty arguments fall back to the app id and secret stored on IQSDK; reassigning
        // the parameters affects only this call.
        if (TextUtils.isEmpty(appid)) {
            appid = IQSDK.AppId;
        }
        if (TextUtils.isEmpty(secret)) {
            secret = IQSDK.AppSecret;
        }
        params.put("appid", appid);
        params.put("secret", secret);
        params.put("grant_type", "client_credential");

        HttpUtils.doGetAsync("https://iot.cloud.example/1/token", params, callBack);

    }

}
