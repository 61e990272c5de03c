/*
 * Builds the update prompt lazily on the first show and keeps it. The buttons, including the
 * canIgnore choice, are fixed at that moment, while the title and message are refreshed from
 * setUpdateContent on every show. Each button reads mListener at click time, so a listener set
 * after show still receives clicks. The static asOverlay is shared with ProgressDialog.
 */
package com.dalrafen.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

/**
 * The update prompt: an alert dialog with an update button, an ignore button only when ignoring
 * is allowed, and a close button. Outside an Activity it shows as an overlay window.
 */
public class AlertWindowDialog {

  private Context mContext;
  private boolean canIgnore;
  private String title;
  private String content;
  private AlertWindowDialogListener mListener;
  private AlertDialog dialog;

  public AlertWindowDialog(Context context) {
    this.mContext = context;
  }

  public void setCanIgnore(boolean canIgnore) {
    this.canIgnore = canIgnore;
  }

  public void setUpdateContent(String alias, String updateContent) {
    this.title = alias;
    this.content = updateContent;
  }

  public void setAlertWindowDialogListener(AlertWindowDialogListener listener) {
    this.mListener = listener;
  }

  public void show() {
    // The dialog is created only once, so calling setCanIgnore after the first show changes
    // nothing: the ignore button is added only here.
    if (dialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
          .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
              if (mListener != null) mListener.update();
            }
          })
          .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
              if (mListener != null) mListener.close();
            }
          });
      if (canIgnore) {
        builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface d, int which) {
            if (mListener != null) mListener.ignore();
          }
        });
      }
      dialog = builder.create();
      asOverlay(mContext, dialog);
    }
    // Title and message are set on every show, so new content from setUpdateContent appears on the
    // reused dialog. A null alias shows as the text "null".
    dialog.setTitle("发现新版本 " + title);
    dialog.setMessage(content);
    dialog.show();
  }

  /**
   * A dialog shown from a non-Activity context needs a window of its own.
   */
  static void asOverlay(Context context, Dialog dialog) {
    if (!(context instanceof Activity)) {
      // Android 8.0 (API 26) and later require TYPE_APPLICATION_OVERLAY for app overlays instead
      // of TYPE_SYSTEM_ALERT. Either type needs the draw-over-other-apps permission.
      dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
          ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
          : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }
  }

  /**
   * Each method runs from a button click on the main thread. AlertDialog dismisses itself after
   * any of these buttons is clicked.
   */
  public interface AlertWindowDialogListener {
    void update();

    void ignore();

    void close();
  }
}
