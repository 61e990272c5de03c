/*
 * Builds request parameters for device calls to the IoT cloud and hands each request to HttpUtils
 * together with the caller's callback. Every method is void, so results reach the caller only
 * through that callback. Each method fills a fresh HashMap, formats the device id into the URL
 * path where the endpoint needs it, and then posts or gets it. Several methods fall back to the
 * shared IQSDK.AccessToken when the token argument is null or empty, so that static field must be
 * set before they are called without a token. The ControlStatus overload of postControlStatus
 * encodes its flags into a string and delegates to the String overload.
 */
package com.dalrafen.sdk.cloud.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.baseframe.bean.ControlStatus;
import com.dalrafen.sdk.util.LogUtils;
import com.dalrafen.sdk.util.ScreenUtils;
import com.dalrafen.sdk.util.YunOs;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Locale;

public class DeviceApi {

    /**
     * 注册设备
     * @param mac mac
     * @param serial serial
     * @param accessToken accessToken，为空时使用 IQSDK.AccessToken
     * @param packageName 包名，可为空
     * @param callBack 回调
     */
    public static void registerDevice(String mac,
                                      String serial, String accessToken, final String packageName, HttpUtils.CallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("serial", serial);
        // TextUtils.isEmpty treats both null and "" as empty, so either one selects the SDK-wide
        // token held on IQSDK; a non-empty argument overrides it for this call only.
        if (TextUtils.isEmpty(accessToken)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", accessToken);
        }
        // The package key is added only for a non-empty name, so the request carries no package
        // field at all rather than an empty one; the name is also logged through LogUtils.
        if (!TextUtils.isEmpty(packageName)) {
            LogUtils.d("registerDevice->packageName:" + packageName);
            params.put("package", packageName);
        }
        // Registration uses the version-2 device path with no device id in the URL, unlike the
        // version-1 calls below that put the id into the path.
        HttpUtils.doPostAsync("https://iot.cloud.example/2/device", params, callBack);
    }

    /**
     * 获取设备绑定的用户信息
     *
     * @param device_id    设备唯一id
     * @param access_token access_token
     * @param mCallBack    回调
     */
    public static void getDeviceBindInfo(String device_id, String access_token, HttpUtils.CallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        // Unlike registerDevice, this token is put as given with no fallback to IQSDK.AccessToken,
        // so a null token lands in the map as a null value.
        params.put("access_token", access_token);
        // The device id appears both in the path and as a query parameter; Locale.getDefault()
        // does not change the result here, because %s inserts the string unchanged.
        String url = String.format(Locale.getDefault(), "https://iot.cloud.example/1/device/%s/activate", device_id);
        HttpUtils.doGetAsync(url, params, mCallBack);
    }

    /**
     * 提交设备绑定的用户信息
     *
     * @param device_id    设备唯一id
     * @param access_token access_token
     * @param mCallBack    回调
     */
    public static void postDeviceBindInfo(String device_id, String access_token,
                                          String own_id, String user_name,
                                          String user_phone, String user_address,
                                          HttpUtils.CallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        params.put("access_token", access_token);
        // The types value is all that separates this bind request from postDeviceActivateInfo,
        // which posts the same fields to the same URL with types set to activate.
        params.put("types", "bind");
        params.put("own_id", own_id);
        params.put("user_name", user_name);
        params.put("user_phone", user_phone);
        params.put("user_address", user_address);
        String url = String.format(Locale.getDefault(), "https://iot.cloud.example/1/device/%s/activate", device_id);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 提交设备激活的用户信息
     * @param device_id 设备唯一id
     * @param user_name 姓名
     * @param user_phone 电话
     * @param user_address 地址
     */
    public static void postDeviceActivateInfo(String device_id, String access_token,
                                          String own_id, String user_name,
                                          String user_phone, String user_address,
                                          HttpUtils.CallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        params.put("access_token", access_token);
        // Same endpoint and same fields as postDeviceBindInfo; only this types value differs, and
        // again the token has no IQSDK fallback.
        params.put("types", "activate");
        params.put("own_id", own_id);
        params.put("user_name", user_name);
        params.put("user_phone", user_phone);
        params.put("user_address", user_address);
        String url = String.format(Locale.getDefault(), "https://iot.cloud.example/1/device/%s/activate", device_id);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 提交设备的基础信息
     *
     * @param device_id    设备唯一id
     * @param factory_id   工厂id
     * @param access_token access_token
     * @param dt_id        产品类型id
     * @param mac          设备网卡地址
     * @param version      设备版本号
     * @param mCallBack    回调
     */
    public static void postDeviceInfo(Context context, String device_id, String factory_id, String dt_id, String mac, String version,
                                      String access_token, HttpUtils.CallBack mCallBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mac", mac);
        params.put("device_id", device_id);
        params.put("version", version);
        params.put("dt_id", dt_id);
        params.put("factory_uid", factory_id);

        // When getYunOSVersion returns null or empty, the value becomes brand plus release with no
        // separator (brand X and release 9 give X9). Otherwise it gets a prefix, so a version of
        // 3.0 gives YunOs3.0.
        String os_version = YunOs.getYunOSVersion();
        if (TextUtils.isEmpty(os_version)) {
            os_version = Build.BRAND + Build.VERSION.RELEASE;
        } else {
            os_version = "YunOs" + os_version;
        }
        params.put("os_version", os_version);

        // Resolution is width*height as reported by ScreenUtils for the given context, so a width
        // of 1920 and a height of 1080 give 1920*1080.
        String resolution = String.format(Locale.getDefault(), "%d*%d", ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        params.put("resolution", resolution);
        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        // These info fields go to the bare device URL with no suffix, unlike the /activate and
        // /status paths used by the other methods.
        String url = String.format(Locale.getDefault(), "https://iot.cloud.example/1/device/%s", device_id);
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 上报设备在线状态
     *
     * @param device_id     设备唯一id
     * @param online_status 在线状态
     * @param mCallBack     回调
     */
    public static void postOnlineStatus(String device_id, int online_status, String access_token, HttpUtils.CallBack mCallBack) {
        String url = String.format(Locale.getDefault(), "https://iot.cloud.example/1/device/%s/status/online", device_id);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", device_id);
        // The int status is sent as its decimal string; nothing here restricts it to any range.
        params.put("online_status", String.valueOf(online_status));
        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 上报设备受控状态控制状态
     *
     * @param device_id    设备唯一id
     * @param mCallBack    回调
     */
    public static void postControlStatus(String device_id, ControlStatus controlStatus,
                                         String access_token,
                                         HttpUtils.CallBack mCallBack) {

        // Each flag becomes 0 or 1, and the order of these blocks fixes each flag's position in
        // the string: power, light, big wind, small wind, disinfect, dry, delay, middle wind,
        // error, each followed by a pipe. controlStatus must be non-null, since isPower is called
        // on it first.
        StringBuilder status = new StringBuilder("");
        if (controlStatus.isPower()) {
            status.append("1|");
        } else {
            status.append("0|");
        }
        if (controlStatus.isLight()) {
            status.append("1|");
        } else {
            status.append("0|");
        }
        if (controlStatus.isBigWind()) {
            status.append("1|");
        } else {
            status.append("0|");
        }
        if (controlStatus.isSmallWind()) {
            status.append("1|");
        } else {
            status.append("0|");
        }
        if (controlStatus.isDisinfect()) {
            status.append("1|");
        } else {
            status.append("0|");
        }
        if (controlStatus.isDry()) {
            status.append("1|");
        } else {
            status.append("0|");
        }
        if (controlStatus.isDelay()) {
            status.append("1|");
        } else {
            status.append("0|");
        }
        if (controlStatus.isMiddleWind()) {
            status.append("1|");
        } else {
            status.append("0|");
        }
        if (controlStatus.isHasError()) {
            status.append("1|");
        } else {
            status.append("0|");
        }
        // The fire and electronic lock flags get no pipe, so they sit side by side in the last
        // field. Power on, fire on and all else off gives 1|0|0|0|0|0|0|0|0|10.
        if (controlStatus.isFire()) {
//            火警
            status.append("1");
        } else {
            status.append("0");
        }

        if (controlStatus.isElectronic_control_lock()) {
//            电控锁
            status.append("1");
        } else {
            status.append("0");
        }
        // Delegates to the String overload, which adds the fixed type and symbol fields and the
        // token fallback.
        postControlStatus(device_id,status.toString(),access_token,mCallBack);
    }
    /**
     * 上报设备受控状态控制状态
     *
     * @param device_id    设备唯一id
     * @param status       状态
     * @param access_token access_token
     * @param mCallBack    回调
     */
    public static void postControlStatus(String device_id, String status,
                                         String access_token,
                                         HttpUtils.CallBack mCallBack) {
        String url = String.format(Locale.getDefault(), "https://iot.cloud.example/1/device/%s/status/callback", device_id);
        HashMap<String, String> params = new HashMap<>();
        // type is always 1 and symbol a fixed label, so callers supply only the status string and
        // the token.
        params.put("type", "1");
        params.put("symbol", "Vendor控制");
        params.put("status", status);
        if (TextUtils.isEmpty(access_token)) {
            params.put("access_token", IQSDK.AccessToken);
        } else {
            params.put("access_token", access_token);
        }
        HttpUtils.doPostAsync(url, params, mCallBack);
    }

    /**
     * 获取背景
     */
    public static void getDeviceDsViewbg(String device_id, String fac_uid, HttpUtils.CallBack callBack) {

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", device_id);
        params.put("fac_uid", fac_uid);
        // This call goes to a different host than the rest of the class and sends no access token.
        // It is a GET with the device and factory ids as query parameters.
        String url = "https://mix.cloud.example/api/query/device_bg";
        HttpUtils.doGetAsync(url, params, callBack);
    }

}
