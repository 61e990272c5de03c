/*
 * Checks a server for a newer app version. Depending on the answer, it shows an update prompt,
 * downloads and installs the package, or shows a toast. run fetches a JSON descriptor, compares
 * its versionCode with the installed one and sends one of six message codes to MyHandler, which
 * handles them on the thread that built this object. The parsed descriptor values are kept in
 * fields that the dialog and downLoadApk read later, so each new response overwrites what those
 * steps see. Periodic checks run on a single-thread scheduler, and destroy or checkUpdateTaskRease
 * shut it down.
 */
package com.dalrafen.sdk.cloud.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalrafen.sdk.util.NetWorkUtils;
import com.dalrafen.sdk.util.PackageUtils;
import com.dalrafen.sdk.util.SPUtils;
import com.dalrafen.sdk.util.http.HttpResponse;
import com.dalrafen.sdk.util.http.HttpUtils;
import com.dalrafen.sdk.view.AlertWindowDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CheckUpdateTask {

  private static final String TAG = "CheckUpdateTask";
  /**
   * Message codes sent to MyHandler. Each one is handled by one case of handleMessage.
   */
  private final int UPDATA_CLIENT = 1;
  private final int GET_UNDATAINFO_ERROR = 2;
  private final int DOWN_ERROR = 3;
  private final int NONEED_UPDATE = 4;
  private final int DEFAULT_INSTALL = 5;
  private final int HAVE_IGNORE = 6;
  private MyHandler handler;
  private String updateContent;
  private String apk_url;  //download url
  private boolean canIgnore;
  private AlertWindowDialog alertWindowDialog;
  private String icon_url;
  private String versionCode;
  private String notify;
  private String alias;
  /**
   * The raw "must" string from the descriptor. Only the exact value "no" leads to a prompt, and
   * any other value forces a download.
   */
  private String isMust;
  private Context mContext;
  private String server_url;
  private boolean isCancelDialog = false;  //skip the update dialog and download directly
  private boolean isMustUpdate;
  private OnNewAppVersion mOnNewAppVersion = null; //there is a new version
  /**
   * One scheduler thread per instance, created together with the object whether or not periodic
   * checks are ever scheduled.
   */
  private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
  private boolean isAutoInstall;
  /**
   * All queued messages share this field, so the most recent run call decides whether their toasts
   * are shown.
   */
  private boolean isShowTip = false;  //is show tip

  public CheckUpdateTask(Context context, String server_url) {
    this(context, server_url, null);
  }

  public CheckUpdateTask(Context context, String server_url, OnNewAppVersion onNewAppVersion) {
    this(context, server_url, onNewAppVersion, false);
  }

  public CheckUpdateTask(Context context, String server_url, OnNewAppVersion onNewAppVersion, boolean isCancelDialog) {
    // The timestamp is added once, at construction, so every run of this instance, scheduled or
    // not, requests the same URL.
    this.server_url = server_url + "?v=" + System.currentTimeMillis();
    mContext = context;
    handler = new MyHandler(context);
    this.isCancelDialog = isCancelDialog;
    this.mOnNewAppVersion = onNewAppVersion;
    canIgnore = true;
  }

  public CheckUpdateTask canIgnore(boolean can) {
    this.canIgnore = can;
    return this;
  }

  public CheckUpdateTask setIsAutoInstall(boolean isAutoInstall) {
    this.isAutoInstall = isAutoInstall;
    return this;
  }

  public void run(final boolean isShow) {
    // Set before the request, so a later call can change whether the toasts from an earlier, still
    // pending response are shown.
    isShowTip = isShow;
    if (NetWorkUtils.checkNetWork(mContext)) {
      HttpUtils.doGetAsync(server_url, new HttpUtils.CallBack() {
        @Override
        public void onRequestComplete(HttpResponse result) {

          try {
            Log.d(TAG, "配置文件：" + result.getBodyToString());
            //Json解析获取信息
            JSONObject jsonObject = new JSONObject(result.getBodyToString());
            alias = jsonObject.getString("alias");
            versionCode = jsonObject.getString("versionCode");
            icon_url = jsonObject.getString("icon");
            apk_url = jsonObject.getString("url");
            updateContent = jsonObject.getString("updateContent");
            isMust = jsonObject.getString("must");          // 是否强制更新
            notify = jsonObject.getString("notify");        //消息推送

            int sVersionCode = Integer.parseInt(versionCode);
            // The check offers an update only when the server code is strictly greater than the
            // installed one. Example: server 12 and installed 12 gives NONEED_UPDATE.
            if (sVersionCode > getVersionCode(mContext)) {
              if (mOnNewAppVersion != null)
                mOnNewAppVersion.haveNewVersion();
              if (isMust.equals("no")) {
                // The default "-1" means nothing was ignored. Only the stored code equalling the
                // offered one causes a skip; canIgnore is not checked here. Example: stored "12"
                // with offered "12" gives HAVE_IGNORE, and offered "13" gives UPDATA_CLIENT.
                String vc = (String) SPUtils.get(mContext, "versionCode", "-1");
                if (!vc.equals(versionCode)) {
                  handler.sendEmptyMessage(UPDATA_CLIENT);  //有更新
                } else {
                  handler.sendEmptyMessage(HAVE_IGNORE);    //已忽略
                }
              } else {
                handler.sendEmptyMessage(DEFAULT_INSTALL);  //强制更新
              }
            } else {
              handler.sendEmptyMessage(NONEED_UPDATE);    //已是最新
            }
          } catch (Exception e) {
            handler.sendEmptyMessage(GET_UNDATAINFO_ERROR);
          }
        }

        @Override
        public void onError(Exception e) {
          handler.sendEmptyMessage(GET_UNDATAINFO_ERROR);
        }
      });
    } else {
      if (isShowTip)
        handler.post(new Runnable() {   // a scheduled run has no looper for a toast
          @Override
          public void run() {
            Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
          }
        });
    }
  }

  /**
   * Each tick calls run(isShow) on the scheduler thread. Ticks go on until destroy or
   * checkUpdateTaskRease shuts the scheduler down.
   */
  public void run(final boolean isShow, long initDelayed, long fixedRate, TimeUnit timeUnit) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        CheckUpdateTask.this.run(isShow);
      }
    };

    this.scheduledExecutorService.scheduleAtFixedRate(runnable, initDelayed, fixedRate, timeUnit);
  }

  public void destroy() {
    // The scheduler is shut down only on the first call, while mContext is still set. A second
    // call only clears the handler queue again.
    if (mContext != null) {
      mContext = null;
      if (!scheduledExecutorService.isShutdown())
        scheduledExecutorService.shutdown();
    }
    if (handler != null) {
      // Queued messages and posted toasts are dropped, so no dialog, toast or download starts
      // after destroy.
      handler.removeCallbacksAndMessages(null);
    }
  }

  public interface OnNewAppVersion {
    void haveNewVersion();

    void haveDownLoadComplete();

    void isInstalling();
  }


  /**
   * Holds the Context weakly, and messages that arrive after it has been collected are ignored. As
   * an inner class, it reads the outer fields such as isShowTip and notify.
   */
  private class MyHandler extends Handler {
    private WeakReference<Context> mActivity;

    public MyHandler(Context activity) {
      mActivity = new WeakReference<Context>(activity);
    }

    public void handleMessage(final Message msg) {
      final Context activity = mActivity.get();
      if (activity != null) {
        switch (msg.what) {
          case UPDATA_CLIENT:
            // show upgrade dialog
            showUpdataDialog();
            break;
          case GET_UNDATAINFO_ERROR:
            if (!isShowTip) return;
            Toast.makeText(activity, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
            break;
          case DOWN_ERROR:
            if (!isShowTip) return;
            Toast.makeText(activity, "下载新版本失败", Toast.LENGTH_SHORT).show();
            break;
          case NONEED_UPDATE:
            if (!isShowTip) return;
            Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
            break;
          case DEFAULT_INSTALL:
            // DEFAULT_INSTALL ignores isShowTip. A notify value of "yes" only decides whether the
            // progress dialog is visible; the download is forced either way.
            if (!TextUtils.isEmpty(notify) && notify.equals("yes")) {
              downLoadApk(true, true);
            } else {
              downLoadApk(true, false);
            }
            break;
          case HAVE_IGNORE:
            if (!isShowTip) return;
            Toast.makeText(activity, "你已忽略本次版本升级", Toast.LENGTH_SHORT).show();
            break;
        }
      }
    }
  }

  private void showUpdataDialog() {
    // With isCancelDialog set, no prompt appears, and a non-forced download with a progress dialog
    // starts at once.
    if (isCancelDialog) {
      downLoadApk(false, true);
    } else {
      // The dialog is built once, so canIgnore is taken from the first time it is shown. alias and
      // updateContent are set again on every show.
      if (alertWindowDialog == null) {
        alertWindowDialog = new AlertWindowDialog(mContext);
        alertWindowDialog.setCanIgnore(canIgnore);
        alertWindowDialog.setAlertWindowDialogListener(new AlertWindowDialog.AlertWindowDialogListener() {
          @Override
          public void update() {
            downLoadApk(false, true);
          }

          @Override
          public void ignore() {
            // Stores the offered version, so the next run that offers this same version sends
            // HAVE_IGNORE instead of prompting.
            SPUtils.put(mContext, "versionCode", versionCode);
          }

          @Override
          public void close() {
          }
        });
      }
      alertWindowDialog.setUpdateContent(alias, updateContent);
      alertWindowDialog.show();
    }
  }

  /**
   * download apk file
   */
  protected void downLoadApk(final boolean isMust, boolean isShowDialog) {
    // The isMust parameter shadows the string field of the same name. Here, true means a forced
    // download.
    Log.d(TAG, "downLoadApk: isMust " + isMust + " isShowDialog " + isShowDialog);
    String name = mContext.getPackageName();
    // replaceAll takes a regex, so the dot is escaped. Unescaped, it would match every character.
    // Example: "a.b.c" becomes "a_b_c.apk".
    final String replaceName = name.replaceAll("\\.", "_") + ".apk";
    // A new downloader is made on each call. apk_url is the value parsed by the most recent
    // response.
    new CheckUpdateFDTask(mContext, replaceName, isShowDialog, isMust).readyDownload(apk_url, new CheckUpdateFDTask.CheckUpdateDownLoadCompletedListener() {
      @Override
      public void completed(File downloadfile) {
        Log.d(TAG, "completed: " + isAutoInstall);
        if (mOnNewAppVersion != null) {
          // This fires before the file is checked, so it is reported even when the file then turns
          // out to be missing.
          mOnNewAppVersion.haveDownLoadComplete();
        }
        Log.d(TAG, "completed: 开始安装");
        if (downloadfile != null && downloadfile.isFile()) {
          if (mOnNewAppVersion != null)
            mOnNewAppVersion.isInstalling();
        }
        // The auto-install path passes only the file name, and the other path passes the absolute
        // path of the downloaded file.
        if (isAutoInstall) {
          Log.d(TAG, "completed: ---------------------");
          PackageUtils.installNormalAndOpen(mContext, replaceName);
        } else {
          Log.d(TAG, "completed: ++++++++++++++++++++");
          PackageUtils.installNormal(mContext, downloadfile.getAbsolutePath());
        }
      }

      @Override
      public void error(Throwable e) {
        handler.sendEmptyMessage(DOWN_ERROR);
      }
    });

  }

  /**
   * Stops the periodic checks but keeps mContext and the handler queue, unlike destroy.
   */
  public void checkUpdateTaskRease() {
    if (!scheduledExecutorService.isShutdown()) {
      scheduledExecutorService.shutdown();
    }
  }

  /**
   * get version code
   */
  private int getVersionCode(Context context) {
    PackageManager packageManager = context.getPackageManager();// 获取packagemanager
    PackageInfo packInfo = null;
    try {
      // Flags 0 are enough, because only versionCode is read from the result.
      packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return packInfo.versionCode;
  }

}
