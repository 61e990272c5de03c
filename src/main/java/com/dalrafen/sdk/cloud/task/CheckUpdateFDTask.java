/*
 * Downloads one file from a URL to a fixed file name with the FileDownloader library, and reports
 * the finished file or the error to a CheckUpdateDownLoadCompletedListener. readyDownload is the
 * entry point. It stores the listener, shows the progress dialog when asked, then hands off to
 * startDownload. startDownload picks the target path and, if an old file is there, deletes it on a
 * background thread before down starts the transfer. Progress callbacks drive the dialog's
 * percentage, and the completed and error callbacks hide the dialog and pass the result on.
 */
package com.dalrafen.sdk.cloud.task;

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

public class CheckUpdateFDTask {

  private static final String TAG = "CheckUpdate";
  private CheckUpdateDownLoadCompletedListener loadCompletedListener;
  /**
   * Static, so it holds the id of the download created last by any instance. A cancel in the
   * dialog pauses that id.
   */
  private static int id = 0;
  private File mFile;
  private ProgressDialog progressDialog;
  private String name;
  private Context mContext;
  /**
   * Built with no looper argument, so it posts to the looper of the thread that constructed this
   * object, and that thread must have one.
   */
  private Handler mHander;
  private boolean isShowDialog;
  /**
   * When true, a cancel in the dialog does not pause the download. It is also passed to the
   * ProgressDialog.
   */
  private boolean isMust;


  public CheckUpdateFDTask(Context mContext, String name, boolean isShowDialog, boolean isMust) {
    this.mContext = mContext;
    this.name = name;
    this.isShowDialog = isShowDialog;
    this.isMust = isMust;
    mHander = new Handler();
  }

  public void readyDownload(String url, CheckUpdateDownLoadCompletedListener downloadCompletedListener) {
    // The listener must be stored before startDownload, because the completed and error callbacks
    // in down call it without a null check.
    this.loadCompletedListener = downloadCompletedListener;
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
    // Target order: the external storage root if it is mounted, else the external cache dir, else
    // the internal cache dir. The file name is always name.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      mFile = new File(Environment.getExternalStorageDirectory(), name);
    } else {
      if (mContext.getExternalCacheDir() == null) {
        mFile = new File(
            mContext.getCacheDir().getAbsolutePath() + File.separator + name);
      } else {
        mFile = new File(mContext.getExternalCacheDir() + File.separator + name);
      }
    }
    // An existing file is deleted on a new thread, so the caller is not blocked. down is then
    // posted back through mHander, so the download still starts on the constructing thread. The
    // class lock keeps deletions from different instances from overlapping.
    if (mFile.exists()) {
      new Thread() {
        @Override
        public void run() {
          synchronized (CheckUpdateFDTask.class) {
            //删除旧版本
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

  private void down(String url) {
    Log.d(TAG, "down: " + url);

    // start() returns the task id, which is kept in the static id so that the dialog's cancel can
    // pause this download.
    id = FileDownloader.getImpl()
        .create(url)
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
            Log.d(TAG, "progress: " + soFarBytes + "  AllBytes :" + totalBytes + "\n---id---" + id);
            // Float math avoids integer division, which would give 0 until the download is
            // complete. Example: 512 of 2048 bytes gives 0.25 * 100 = 25.
            int currentPercent = (int) (soFarBytes * 1.0f / totalBytes * 100);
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
            // The dialog is hidden, not dismissed, so initProgressDialog can show the same dialog
            // again on a later call.
            if (progressDialog != null) {
              progressDialog.hide();
            }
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
        })
        .start();
  }

  public interface CheckUpdateDownLoadCompletedListener {
    public void completed(File downloadfile);

    public void error(Throwable e);
  }

  private void initProgressDialog() {
    // The dialog is built once per instance. Later calls only show it again, with the isMust it
    // was built with.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(mContext, isMust);
      progressDialog.setProgressDialogListener(new ProgressDialog.ProgressDialogListener() {
        @Override
        public void cancel() {      // 取消下载
          if (!isMust) {          // 不是强制下载才执行取消
            FileDownloader.getImpl()
                .pause(id);
          }
        }
      });
    }
    progressDialog.show();
  }

}
