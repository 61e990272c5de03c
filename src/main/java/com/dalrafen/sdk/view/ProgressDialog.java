/*
 * Wraps the platform ProgressDialog in horizontal style with a maximum of 100, so callers pass
 * percentages to setProgress. Touching outside never dismisses it, forced or not. It uses the same
 * overlay window handling as the update prompt.
 */
package com.dalrafen.sdk.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The download's progress, out of 100. It can't be cancelled when isMust; otherwise the back key
 * and its cancel button tell the listener.
 */
public class ProgressDialog {

  private android.app.ProgressDialog dialog;
  private ProgressDialogListener mListener;

  public ProgressDialog(Context context, boolean isMust) {
    dialog = new android.app.ProgressDialog(context);
    dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
    dialog.setTitle("正在下载新版本");
    dialog.setMax(100);
    dialog.setCancelable(!isMust);
    dialog.setCanceledOnTouchOutside(false);
    if (!isMust) {
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface d, int which) {
          // Cancelling through the dialog, instead of calling the listener directly, sends both
          // the button and the back key through the one OnCancelListener.
          d.cancel();
        }
      });
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
          if (mListener != null) mListener.cancel();
        }
      });
    }
    AlertWindowDialog.asOverlay(context, dialog);
  }

  public void setProgressDialogListener(ProgressDialogListener listener) {
    this.mListener = listener;
  }

  public void show() {
    dialog.show();
  }

  public void hide() {
    // hide only hides the window. The dialog stays attached, and show reveals it again with its
    // progress kept.
    dialog.hide();
  }

  public void setProgress(int progress) {
    dialog.setProgress(progress);
  }

  public interface ProgressDialogListener {
    void cancel();
  }
}
