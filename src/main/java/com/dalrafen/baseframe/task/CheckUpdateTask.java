/*
 * Checks a server's version descriptor against the installed app and drives the update: a prompt,
 * a silent ignore, a forced download or a toast. run fetches JSON through ApiTask, compares its
 * versionCode with the installed one and sends a message code to MyHandler. MyHandler then shows
 * the update dialog, starts a download or toasts on the Handler's thread. Downloads go through
 * CheckUpdateFDTask, and the finished APK is installed only when its package name and signatures
 * match the running app. The scheduled form of run repeats the check on a single-thread executor
 * until destroy or checkUpdateTaskRease shuts it down, and the fields parsed by the latest run are
 * shared with the handler and the dialog.
 */
package com.dalrafen.baseframe.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalrafen.baseframe.cloud.ApiCallBack;
import com.dalrafen.baseframe.cloud.ApiTask;
import com.dalrafen.sdk.util.NetWorkUtils;
import com.dalrafen.sdk.util.PackageUtils;
import com.dalrafen.sdk.util.SPUtils;
import com.dalrafen.sdk.view.AlertWindowDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CheckUpdateTask {
    private static final String TAG = "CheckUpdateTask";
    /**
     * Message codes sent from the network callback to MyHandler, one for each outcome of a check.
     */
    private final int UPDATA_CLIENT = 1;
    private final int GET_UNDATAINFO_ERROR = 2;
    private final int DOWN_ERROR = 3;
    private final int NONEED_UPDATE = 4;
    private final int DEFAULT_INSTALL = 5;
    private final int HAVE_IGNORE = 6;
    private String alias;
    private String versionCode;
    private String icon_url;
    private String apk_url;
    private String updateContent;
    private String isMust;
    private String notify;
    private boolean isMustUpdate;
    private AlertWindowDialog alertWindowDialog;
    private Context mContext;
    private String server_url;
    private MyHandler handler;
    /**
     * When true, an optional update skips the prompt and downloads straight away with a progress
     * dialog.
     */
    private boolean isCancelDialog = false;
    private OnNewAppVersion mOnNewAppVersion = null;
    private ScheduledExecutorService scheduledExecutorService;
    private boolean isAutoInstall;
    /**
     * Set by each run call; when false, the result toasts in MyHandler are suppressed, so
     * background checks stay silent.
     */
    private boolean isShowTip = false;
    private boolean canIgnore = true;

    public CheckUpdateTask(Context context, String server_url) {
        this(context, server_url, null);
    }

    public CheckUpdateTask(Context context, String server_url, OnNewAppVersion onNewAppVersion) {
        this(context, server_url, onNewAppVersion, false);
    }

    public CheckUpdateTask(Context context, String server_url, OnNewAppVersion onNewAppVersion,
                           boolean isCancelDialog) {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The timestamp is taken once here, so every request from this instance, scheduled repeats
        // included, carries the same v value.
        this.server_url = server_url + "?v=" + System.currentTimeMillis();
        this.mContext = context;
        this.handler = new MyHandler(context);
        this.isCancelDialog = isCancelDialog;
        this.mOnNewAppVersion = onNewAppVersion;
    }

    public CheckUpdateTask setIsAutoInstall(boolean isAutoInstall) {
        this.isAutoInstall = isAutoInstall;
        return this;
    }

    public CheckUpdateTask canIgnore(boolean canIgnore) {
        this.canIgnore = canIgnore;
        return this;
    }

    public void run(final boolean isShow) {
        this.isShowTip = isShow;
        // With no network nothing is requested and no message is sent; only the toast below can
        // appear.
        if (NetWorkUtils.checkNetWork(mContext)) {
            ApiTask.get(server_url, null, new ApiCallBack<String>() {
                @Override
                public void onResult(String result) {
                    try {
                        Log.d(TAG, "配置文件：" + result);
                        // Every key is read with getString, so a missing key throws JSONException
                        // and, like a non-numeric versionCode, ends in GET_UNDATAINFO_ERROR.
                        JSONObject jsonObject = new JSONObject(result);
                        alias = jsonObject.getString("alias");
                        versionCode = jsonObject.getString("versionCode");
                        icon_url = jsonObject.getString("icon");
                        apk_url = jsonObject.getString("url");
                        updateContent = jsonObject.getString("updateContent");
                        isMust = jsonObject.getString("must");
                        notify = jsonObject.getString("notify");
                        int code = Integer.parseInt(versionCode);
                        // Example: server versionCode "12" against installed 11 counts as newer;
                        // an equal or lower code sends NONEED_UPDATE.
                        if (code > getVersionCode(mContext)) {
                            if (mOnNewAppVersion != null) {
                                mOnNewAppVersion.haveNewVersion();
                            }
                            // Any must value other than "no" is treated as mandatory and goes to
                            // DEFAULT_INSTALL without a prompt.
                            if (isMust.equals("no")) {
                                // The stored code is the one the user ignored in the dialog, and
                                // the default "-1" means none; the prompt shows unless this exact
                                // version was ignored and ignoring is allowed.
                                String vc = (String) SPUtils.get(mContext, "versionCode", "-1");
                                if (vc.equals(versionCode) && canIgnore) {
                                    handler.sendEmptyMessage(HAVE_IGNORE);
                                } else {
                                    handler.sendEmptyMessage(UPDATA_CLIENT);
                                }
                            } else {
                                handler.sendEmptyMessage(DEFAULT_INSTALL);
                            }
                        } else {
                            handler.sendEmptyMessage(NONEED_UPDATE);
                        }


                    } catch (Exception e) {
                        handler.sendEmptyMessage(GET_UNDATAINFO_ERROR);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    handler.sendEmptyMessage(GET_UNDATAINFO_ERROR);
                }
            });

        } else {
            if (isShowTip) {
                // A scheduled run is on the executor thread, which has no looper for a toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Each tick calls run(isShow) on the executor thread, and results still reach the UI through
     * the handler; once the executor is shut down, scheduling again throws
     * RejectedExecutionException.
     */
    public void run(final boolean isShow, long initDelayed, long fixedRate, TimeUnit timeUnit) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CheckUpdateTask.this.run(isShow);
            }
        };
        scheduledExecutorService.scheduleAtFixedRate(runnable, initDelayed, fixedRate, timeUnit);
    }

    public void destroy() {
        // The executor is shut down only while mContext is still set, i.e. on the first call;
        // queued handler messages are removed whenever the handler exists.
        if (mContext != null) {
            mContext = null;
            if (!scheduledExecutorService.isShutdown()) scheduledExecutorService.shutdown();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface OnNewAppVersion {
        void haveNewVersion();

        void haveDownLoadComplete();

        void isInstalling();
    }

    private class MyHandler extends Handler {
        /**
         * Held weakly, so a collected Context makes handleMessage drop the message instead of
         * using it.
         */
        private WeakReference<Context> mActivity;

        public MyHandler(Context activity) {
            mActivity = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case UPDATA_CLIENT:
                        showUpdataDialog();
                        break;
                    case GET_UNDATAINFO_ERROR:
                        // isShowTip here is the value from the most recent run call, not
                        // necessarily the one that sent this message.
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
                        // Forced updates always download with isMust true; the progress dialog
                        // appears only when notify is exactly "yes".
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

    /**
     * 弹出更新应用dialog
     */
    private void showUpdataDialog() {
        // With isCancelDialog set, the prompt is skipped and the download starts as optional with
        // a progress dialog.
        if (isCancelDialog) {
            downLoadApk(false, true);
        } else {
            // The dialog is built once, so canIgnore is taken from the first time it is shown;
            // alias and updateContent are those of the version on offer now.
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
                        // 忽略更新版本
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
     * 下载新版本
     *
     * @param isMust        是否强制更新
     * @param isShowDialog 是否显示dialog
     */
    protected void downLoadApk(boolean isMust, boolean isShowDialog) {
        Log.d(TAG, "downLoadApk: isMust " + isMust + " isShowDialog " + isShowDialog);
        String name = mContext.getPackageName();
        // The APK name is the package name with dots replaced, e.g. com.example.app becomes
        // com_example_app.apk, so every download targets the same file, which CheckUpdateFDTask
        // deletes before fetching again.
        final String replaceName = name.replaceAll("\\.", "_") + ".apk";
        new CheckUpdateFDTask(mContext, replaceName, isShowDialog, isMust).readyDownload(apk_url, new CheckUpdateFDTask.CheckUpdateDownLoadCompletedListener() {
            @Override
            public void completed(File downloadfile) {
                Log.d(TAG, "completed: " + isAutoInstall);
                if (mOnNewAppVersion != null) {
                    mOnNewAppVersion.haveDownLoadComplete();
                }
                // Verification runs after haveDownLoadComplete, so that callback fires even for a
                // file that is then rejected with DOWN_ERROR.
                if (!isSignedLikeInstalledApp(downloadfile)) {
                    Log.d(TAG, "completed: package or signature mismatch");
                    handler.sendEmptyMessage(DOWN_ERROR);
                    return;
                }
                Log.d(TAG, "completed: 开始安装");
                // 更新安装提示
                if (downloadfile != null && downloadfile.isFile() && mOnNewAppVersion != null) {
                    mOnNewAppVersion.isInstalling();
                }
                // Auto-install passes only the file name, while the other branch passes the
                // absolute path of the downloaded file.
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
     * Returns true only when the APK parses, declares at least one signature and carries this
     * app's package name, and its signature array equals the installed app's element by element,
     * order included.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stops scheduled checks without clearing mContext or pending handler messages, unlike
     * destroy.
     */
    public void checkUpdateTaskRease() {
        if (!scheduledExecutorService.isShutdown())
            scheduledExecutorService.shutdown();
    }

    // 获取当前本地apk的版本
    private int getVersionCode(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();// 获取packagemanager
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }// 获取packageinfo
        // If the lookup failed, packInfo is null and this throws NullPointerException; called from
        // onResult, that lands in its catch and sends GET_UNDATAINFO_ERROR.
        return packInfo.versionCode;// 获取版本号
    }
}
