/*
 * Offers two network checks. The first is a synchronous look at Android's active network state.
 * The second is an asynchronous probe that requests CHECK_NET_AVAILABLE through HttpUtils and
 * delivers a boolean through CheckNetCallBack.
 */
package com.dalrafen.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrafen.sdk.util.http.HttpResponse;
import com.dalrafen.sdk.util.http.HttpUtils;

public class NetWorkUtils {

    public static boolean checkNetWork(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result means there is no default network, and that case falls through to
            // false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void checkNetWorkAvailable(final CheckNetCallBack callBack) {
        HttpUtils.doGetAsync(Constants.CHECK_NET_AVAILABLE, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(HttpResponse result) {
                if (callBack != null) {
                    // Only an exact 204 counts as available; any other status, 200 included,
                    // reports false.
                    if (result.getHttpCode() == 204) {
                        callBack.checkNetWork(true);
                    } else {
                        callBack.checkNetWork(false);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request is reported as unavailable. With a null callback, both outcomes
                // are dropped.
                if (callBack != null) {
                    callBack.checkNetWork(false);
                }
            }
        });
    }

    public interface CheckNetCallBack {
        void checkNetWork(boolean available);
    }
}
