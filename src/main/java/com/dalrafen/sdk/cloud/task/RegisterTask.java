/*
 * Registers the device with the cloud in two chained requests. A token request comes first, and
 * its access_token is stored in IQSDK.AccessToken. Only after that succeeds does a device
 * registration go out with the MAC, serial and package name, and its device_id is stored in
 * IQSDK.Device_Id. Each answer goes through a Step, which pulls one key out of the JSON body and
 * sends any failure to the listener's onError. A failed token step therefore never starts the
 * registration.
 */
package com.dalrafen.sdk.cloud.task;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalrafen.sdk.IQSDK;
import com.dalrafen.sdk.cloud.api.DeviceApi;
import com.dalrafen.sdk.cloud.api.TokenApi;
import com.dalrafen.sdk.util.LogUtils;
import com.dalrafen.sdk.util.http.HttpResponse;
import com.dalrafen.sdk.util.http.HttpUtils;

import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Gets a token (IQSDK.AccessToken), then registers this device with it (IQSDK.Device_Id). The
 * listener is called on the request's worker thread.
 */
public class RegisterTask {

  private Context mContext;
  private OnRegisterListener mListener;

  public RegisterTask(Context context, OnRegisterListener listener) {
    this.mContext = context;
    this.mListener = listener;
  }

  public void start() {
    TokenApi.getToken(null, null, new Step("access_token") {
      @Override
      void onValue(String token) {
        IQSDK.AccessToken = token;
        // The registration is nested inside the token callback, so it runs only after a non-empty
        // token has been stored. getMac may pass "" when no interface has a 6-byte address.
        DeviceApi.registerDevice(getMac(), Build.SERIAL, null, mContext.getPackageName(), new Step("device_id") {
          @Override
          void onValue(String deviceId) {
            IQSDK.Device_Id = deviceId;
            if (mListener != null) mListener.onRegisterSuccess(deviceId);
          }
        });
      }
    });
  }

  /**
   * Reads one key from a JSON answer; an error answer, a failed request or a missing key fails.
   */
  private abstract class Step implements HttpUtils.CallBack {
    private final String key;

    Step(String key) {
      this.key = key;
    }

    abstract void onValue(String value);

    @Override
    public void onRequestComplete(HttpResponse result) {
      String body = result.getBodyToString();
      LogUtils.d("register " + key + ": " + result.getHttpCode() + " " + body);
      String value = null;
      // Only 2xx answers are parsed. Any other status leaves value null and ends in onError with
      // the code and body; a 401, for example, gives "no access_token in answer 401: ..." followed
      // by the body.
      if (result.getHttpCode() >= 200 && result.getHttpCode() < 300) {
        try {
          // optString with a null fallback gives null for a missing key. A body that is not a JSON
          // object throws, is only logged, and so also falls through to onError.
          value = new JSONObject(body).optString(key, null);
        } catch (Exception e) {
          LogUtils.d("register: " + e);
        }
      }
      // An empty string counts as a missing key, so a blank value never reaches onValue.
      if (TextUtils.isEmpty(value)) {
        onError(new Exception("no " + key + " in answer " + result.getHttpCode() + ": " + body));
      } else {
        onValue(value);
      }
    }

    @Override
    public void onError(Exception e) {
      if (mListener != null) mListener.onError(e);
    }
  }

  /**
   * The first hardware address of a network interface, e.g. "00:11:22:aa:bb:cc"; empty when none.
   */
  private static String getMac() {
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        byte[] address = ni.getHardwareAddress();
        // Interfaces whose address is null or not exactly 6 bytes long are skipped. The first
        // remaining one in enumeration order wins.
        if (address == null || address.length != 6) continue;
        StringBuilder mac = new StringBuilder();
        for (byte b : address) {
          if (mac.length() > 0) mac.append(':');
          // %02x formats a byte as its unsigned two-digit value, so the byte -86 becomes "aa" and
          // 5 becomes "05".
          mac.append(String.format("%02x", b));
        }
        return mac.toString();
      }
    } catch (Exception e) {
      LogUtils.d("getMac: " + e);
    }
    return "";
  }

  /**
   * onRegisterSuccess gets the same id that was just stored in IQSDK.Device_Id. onError gets the
   * failure of whichever step failed, and a failure stops the chain.
   */
  public interface OnRegisterListener {
    void onRegisterSuccess(String device_id);

    void onError(Exception e);
  }
}
