/*
 * Wraps a partner messaging service and the WeChat media API behind static methods. Most build a
 * query map or a JSON body and hand it to HttpUtils, so results arrive through a callback.
 * getWeChatMediaFileSync instead returns a stream directly. getWeChatQrCodeUrl chains a second
 * download inside its callback and reports through QrResult. The partner URLs embed factory_id
 * with its dashes removed.
 */
package com.dalrafen.sdk.cloud.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrafen.sdk.util.http.HttpResponse;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatApi {

    public static void getWeChatToken(String factory_id, String access_token, HttpUtils.CallBack callBack) {
        // Dashes are stripped from factory_id before it enters the path. A null factory_id throws
        // here, before any request is made.
        String url = String.format("https://wechat.cloud.example/partner/%s/access_token", factory_id.replace("-", ""));
        Map<String, String> map = new HashMap<>();
        // The partner host takes the token under the key "token", while resetMaster sends
        // "access_token".
        map.put("token", access_token);
        HttpUtils.doGetAsync(url, map, callBack);
    }

    public static void sendWeChatMessage(String factory_id, String type, String openid, String content, HttpUtils.CallBack callBack) {
        // json请求体
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("type", type);
            jsonParam.put("openid", openid);
            jsonParam.put("content", content);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were set.
            e.printStackTrace();
        }
        String url = String.format("https://wechat.cloud.example/partner/%s/wechat/send", factory_id.replace("-", ""));
        // Unlike the form-map calls, this request sends a JSON string as its body.
        HttpUtils.doPostAsync(url, jsonParam.toString(), callBack);
    }

    public static InputStream getWeChatMediaFileSync(String media_id, String access_token) throws Exception {
        // media_id and access_token are placed in the query string without URL encoding.
        String url = String.format("https://api.weixin.qq.com/cgi-bin/media/get?media_id=%s&access_token=%s", media_id, access_token);
        // The stream is returned to the caller rather than passed to a callback, so the caller
        // must close it; any failure is thrown.
        return HttpUtils.doGetForInputStream(url);
    }

    /**
     * onBitmapGet receives the decoded image. onError receives a failure from either the QR
     * request or the image download.
     */
    public interface QrResult {
        void onBitmapGet(Bitmap bitmap);

        void onError(Exception e);
    }

    public static void getWeChatQrCodeUrl(String factory_id, String scene_id, String access_token, final QrResult listener) {
        Map<String, String> map = new HashMap<>();
        map.put("scene_id", scene_id);
        map.put("token", access_token);
        String url = String.format("https://wechat.cloud.example/partner/%s/qrcode/id_scene", factory_id.replace("-", ""));
        HttpUtils.doGetAsync(url, map, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(HttpResponse result) {
                try {
                    // 响应体为二维码图片地址，下载并解码为图片
                    URL picUrl = new URL(result.getBodyToString());
                    HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
                    Bitmap bitmap;
                    // try-with-resources closes the stream first, and then the finally block
                    // disconnects.
                    try (InputStream in = conn.getInputStream()) {
                        // decodeStream returns null for data it cannot decode, so onBitmapGet can
                        // receive null.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                    // With a null listener the image is still downloaded and decoded, but the
                    // result is discarded.
                    if (listener != null) {
                        listener.onBitmapGet(bitmap);
                    }
                } catch (IOException e) {
                    // Download failures go through this callback's own onError, so the listener
                    // sees request and download errors the same way.
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * There is no IQSDK.AccessToken fallback here; the token is sent exactly as given.
     */
    public static void resetMaster(String device_id, String access_token, HttpUtils.CallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", access_token);
        String url = String.format("https://iot.cloud.example/1/device/%s/master/reset", device_id);
        HttpUtils.doPostAsync(url, map, callBack);
    }

}
