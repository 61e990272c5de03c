/*
 * Reports APK download progress to the server, but only at the milestones 30, 50, 80 and 100.
 */
package com.dalrafen.sdk.util;

import android.text.TextUtils;

import com.dalrafen.sdk.util.http.HttpUtils;

import java.util.HashMap;

public class PostApkDownLoadUtils {
    public static void postProgress(String device_id, String access_token, int progess) {
        // The values must match exactly, so a jump from 29 to 31 never sends 30.
        if (progess == 30 || progess == 50 || progess == 80 || progess == 100) {
            if (TextUtils.isEmpty(device_id) || TextUtils.isEmpty(access_token)) return;
            HashMap<String, String> params = new HashMap<>();
            params.put("device_id", device_id);
            params.put("access_token", access_token);
            params.put("action", "update");

            params.put("val", String.valueOf(progess));
            // For example, device "d1" gives POST_DEVICE_INFO + "d1/progress".
            String url = Constants.POST_DEVICE_INFO + device_id + "/progress";
            // The null callback means the response is ignored.
            HttpUtils.doPostAsync(url, params, null);
        }
    }
}
