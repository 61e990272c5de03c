/*
 * Sends service requests for a device to the IoT cloud: a repair order, a fault report and user
 * feedback. Each method builds a fresh parameter map and uses the argument access token when it is
 * non-empty, otherwise the shared IQSDK.AccessToken. It then posts the map through HttpUtils with
 * the caller's callback. The two fault methods put the device id only into the URL path, while
 * feedback sends it as a parameter to a component URL.
 */
package com.dalrafen.sdk.cloud.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Locale;

public class ServiceApi {


    public static void postRepair(@NonNull String device_id,
                                  @NonNull String factory_id,
                                  int dt_id, String fault_desc, String fault_code, String order_time, String contact, String address, String access_token,
                                  HttpUtils.CallBack mCallBack) {

        HashMap<String, String> params = new HashMap<>();
        // The factory id goes out under factory_symbol, and dt_id is converted to its decimal
        // string; the device id is not in the map, only in the URL below.
        params.put("factory_symbol", factory_id);
        params.put("dt_id", String.valueOf(dt_id));
        params.put("fault_desc", fault_desc);
        params.put("fault_code", fault_code);
        // order_time and address are optional and left out entirely when null or empty, whereas
        // fault_desc, fault_code and contact are always put, even as null values.
        if (!TextUtils.isEmpty(order_time)) {
            params.put("order_time", order_time);
        }
        params.put("contact", contact);
        if (!TextUtils.isEmpty(address)) {
            params.put("address", address);
        }

        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }

        String url = String.format(Locale.getDefault(), "https://iot.cloud.example/1/device/%s/status/fault_commit", device_id);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 报错
     */
    public static void postError(@NonNull String device_id,
                                 @NonNull String factory_id,
                                 int dt_id, String fault_code, String fault_msg,
                                 String fault_type,
                                 String access_token,
                                 HttpUtils.CallBack mCallBack) {

        HashMap<String, String> params = new HashMap<>();
        // Same kind of data as postRepair but under shorter keys (symbol, dt, code, msg and type),
        // and none of them is skipped when empty.
        params.put("symbol", factory_id);
        params.put("dt", String.valueOf(dt_id));

        params.put("code", fault_code);
        params.put("msg", fault_msg);
        params.put("type", fault_type);

        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }

        String url = String.format(Locale.getDefault(), "https://iot.cloud.example/1/device/%s/status/fault_callback", device_id);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    public static void postSuggestion(String device_id,
                                      String factory_id,
                                      String phone, String content, String score, String source, String access_token,
                                      HttpUtils.CallBack mCallBack) {

        HashMap<String, String> params = new HashMap<>();
        // Keys are sent as named here: the device id under author and the factory id under token.
        // The score is passed through as whatever string the caller formats.
        params.put("author", device_id);
        params.put("token", factory_id);
        params.put("phone", phone);
        params.put("content", content);
        params.put("score", score);
        params.put("source", source);

        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }

        HttpUtils.doPostAsync("https://iot.cloud.example/1/component/feedback", params, mCallBack);
    }
}
