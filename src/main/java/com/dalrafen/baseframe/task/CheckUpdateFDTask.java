/*
 * Fetches a file with FileDownloader into a fixed name on the device and hands the result to a
 * caller's listener, optionally mirroring progress in a dialog. readyDownload stores the listener
 * and shows the dialog. startDownload then picks the target path and, when a file already sits
 * there, deletes it on a worker thread before posting down back to the Handler's thread. down
 * starts the download task and records its id in a static field, which the dialog's cancel action
 * uses to pause it. When the download finishes or fails, the dialog is hidden and the listener's
 * completed or error callback is called.
 */
package com.dalrafen.baseframe.task;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dalrafen.sdk.util.FileUtils;
import com.dalrafen.sdk.view.ProgressDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Downloads one file to a fixed name and reports it through the listener. Each call to
 * readyDownload shows the progress dialog first when isShowDialog is set.
 */
public class CheckUpdateFDTask {

    private static final String TAG = "CheckUpdate";
    private Context mContext;
    private String name;
    private CheckUpdateDownLoadCompletedListener loadCompletedListener;
    private boolean isShowDialog;
    private boolean isMust;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs this object;
     * that thread must have a Looper, and down is posted back onto it after a deletion.
     */
    private Handler mHander;
    private File mFile;
    private ProgressDialog progressDialog;
    /**
     * Static, so it holds the id of the task created last by any instance; the dialog's cancel
     * action pauses whatever that id is.
     */
    private static int id = 0;

    public CheckUpdateFDTask(Context mContext, String name, boolean isShowDialog, boolean isMust) {
        this.mContext = mContext;
        this.name = name;
        this.isShowDialog = isShowDialog;
        this.isMust = isMust;
        this.mHander = new Handler();
    }

    public void readyDownload(String url, CheckUpdateDownLoadCompletedListener completedListener) {
        this.loadCompletedListener = completedListener;
        Log.d(TAG, "downLoadApk: isMust " + isMust + " isShowDialog " + isShowDialog);
        Log.d(TAG, "readyDownload: " + url);
        if (isShowDialog) {
            initProgressDialog();
        }
        startDownload(url);
    }

    private void startDownload(final String url) {
        Log.d(TAG, "startDownload: " + url);
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "startDownload: ");
        }
        // Target location is the external storage root when it is mounted, otherwise the app's
        // external cache dir, or the internal cache dir when the external one is null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mFile = new File(Environment.getExternalStorageDirectory(), name);
        } else {
            mFile = mContext.getExternalCacheDir() == null ? new File(mContext.getCacheDir().getAbsolutePath() + File.separator + name) : new File(mContext.getExternalCacheDir() + File.separator + name);
        }
        if (mFile.exists()) {
            // The stale file is deleted off the calling thread, and down is then posted through
            // mHander so the task starts on the Handler's thread.
            new Thread() {
                @Override
                public void run() {
                    // Locking on the class serializes these deletions across instances that target
                    // the same fixed name.
                    synchronized (CheckUpdateFDTask.class) {
                        FileUtils.deleteFile(mFile.getPath());
                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                down(url);
                            }
                        });
                    }
                }
            }.start();
        } else {
            down(url);
        }
    }

    private void down(final String url) {
        Log.d(TAG, "down: " + url);
        id = FileDownloader.getImpl().create(url)
                .setPath(mFile.getAbsolutePath())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "pending: ");
                    }

                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        Log.d(TAG, "started: " + id);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "progress: " + soFarBytes + "  AllBytes :" + totalBytes + "\n" + "---id---" + id);
                        // Percent of bytes received, e.g. 512 of 2048 gives 0.25 * 100 = 25; float
                        // math avoids integer division, which would stay at 0 until the end.
                        int currentPercent = (int) (soFarBytes * 1.0f / totalBytes * 100.0f);
                        if (progressDialog != null) {
                            progressDialog.setProgress(currentPercent);
                        }
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) throws Throwable {
                        super.blockComplete(task);
                        Log.d(TAG, "blockComplete: ");
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d(TAG, "completed: ");
                        if (progressDialog != null) {
                            progressDialog.hide();
                        }
                        // The listener passed to readyDownload must be non-null, since both
                        // completed and error call it unconditionally.
                        loadCompletedListener.completed(mFile);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "paused: ");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.d(TAG, "error: " + e.getCause() + e.getMessage());
                        if (progressDialog != null) {
                            progressDialog.hide();
                        }
                        loadCompletedListener.error(e);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.d(TAG, "warn: ");
                    }
                }).start();
    }

    /**
     * 初始化进度条
     */
    private void initProgressDialog() {
        if (progressDialog == null) {
            // The dialog is created once per instance and reused by later readyDownload calls, so
            // its isMust comes from construction.
            progressDialog = new ProgressDialog(mContext, isMust);
            progressDialog.setProgressDialogListener(new ProgressDialog.ProgressDialogListener() {
                @Override
                public void cancel() {
                    // A mandatory download cannot be paused from the dialog; otherwise cancelling
                    // pauses the task whose id was stored last.
                    if (!isMust) {
                        FileDownloader.getImpl().pause(id);
                    }
                }
            });
        }
        progressDialog.show();
    }

    public interface CheckUpdateDownLoadCompletedListener {
        void completed(File downloadfile);

        void error(Throwable e);
    }

}
