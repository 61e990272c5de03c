/*
 * Reads the host app's manifest meta-data into static fields and starts device registration with
 * the stored context. init must run before registerDevice, which builds its RegisterTask from the
 * context init saved. The context is held only weakly, so registerDevice may hand RegisterTask a
 * null context once it has been collected.
 */
package com.dalrafen.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dalrafen.sdk.cloud.task.RegisterTask;
import com.dalrafen.sdk.util.LogUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.lang.ref.WeakReference;

public class IQSDK {

  public static String AppId;
  public static String AppSecret;
  public static String Device_Id;
  public static String AccessToken;
  public static final int VERSION = 1;
  private static WeakReference<Context> mContext;


  public static void init(Context context) {
    IQSDK.init(context, false);
  }

  public static void init(Context context, boolean isDebug) {
    mContext = new WeakReference<>(context);
    try {
      AppId = mContext.get()
          .getPackageManager()
          .getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA).metaData.getString("appId");
      AppSecret = mContext.get()
          .getPackageManager()
          .getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA).metaData.getString("appSecret");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // A NameNotFoundException above is only printed, so this check is what makes a missing or
    // empty appId or appSecret stop initialisation.
    if (TextUtils.isEmpty(AppId) || TextUtils.isEmpty(AppSecret))
      throw new NullPointerException("AppId or AppSecret is null");

    FileDownloader.setup(context.getApplicationContext());
    // The debug flag is set before the version line below is logged, so that line follows it.
    LogUtils.isDebug = isDebug;
    LogUtils.d("SDK VERSION:" + VERSION + "  AppId:" + AppId);
  }

  public static void registerDevice(RegisterTask.OnRegisterListener listener) {
    RegisterTask task = new RegisterTask(mContext.get(), listener);
    task.start();
  }
}
