/*
 * Fetches weather from two IoT cloud component endpoints, the version-2 weather path and the
 * version-1 v3weather path. Both are GET requests made through HttpUtils with the caller's
 * callback.
 */
package com.dalrafen.sdk.cloud.api;

import android.text.TextUtils;

import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class WeatherApi {

    /**
     * 获取天气
     *
     * @param access_token access_token
     * @param city         城市,可不填
     * @param callBack     回调
     */
    public static void getWeather(String access_token, String city, HttpUtils.CallBack callBack) {
        Map<String, String> map = new HashMap<>();
        // The token is sent as given with no IQSDK fallback; city is added only when non-empty, so
        // an empty city sends no city key at all.
        map.put("access_token", access_token);
        if (!TextUtils.isEmpty(city)) {
            map.put("city", city);
        }
        HttpUtils.doGetAsync("https://iot.cloud.example/2/component/weather", map, callBack);
    }

    /**
     * 获取v3天气
     *
     * @param access_token access_token
     * @param city         城市,可不填
     * @param callBack     回调
     */
    public static void getV3Weather(String access_token, String city, HttpUtils.CallBack callBack) {
        Map<String, String> map = new HashMap<>();
        // Same parameters and rules as getWeather; only the endpoint differs.
        map.put("access_token", access_token);
        if (!TextUtils.isEmpty(city)) {
            map.put("city", city);
        }
        HttpUtils.doGetAsync("https://iot.cloud.example/1/component/v3weather", map, callBack);
    }
}
