/*
 * Builds and shows a two-button confirmation dialog from a fixed layout, with chained setters for
 * the message and the listeners. The constructor creates the AlertDialog and inflates its view.
 * show() then displays it and puts the inflated view in as the window content before wiring both
 * buttons. Both buttons and a back-press or outside-tap cancel end by calling a
 * ConfirmDialogListener.
 */
package com.weltarex.bus.business.framework.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltarex.bus.business.framework.AppResources;

public class ConfirmDialog {
  /**
   * Hidden so that every instance is built with a Context through the public constructor.
   */
  private ConfirmDialog() { }

  public interface ConfirmDialogListener {
    void onConfirm();
  }

  private CharSequence message = "是否确认？";
  private String okText = "确定";
  private String cancelText = "取消";

  // 确定按钮文字颜色资源，0 表示使用默认颜色
  private int okTextColorRes;

  private ConfirmDialogListener okListener;
  private ConfirmDialogListener cancelListener;

  private boolean cancelable = true;

  private boolean canceledOnTouchOutside = true;

  private boolean cancelOnBack = true;

  private DialogInterface.OnKeyListener keyListener;

  /**
   * A no-op default, so showDialog never passes a null dismiss listener.
   */
  private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
    @Override
    public void onDismiss(DialogInterface dialog) { }
  };

  private Context context;
  private View dialogView;
  private AlertDialog dialog;
  private TextView messageView;
  private TextView okButton;

  private TextView cancelButton;

  /**
   * The menuDialog style is applied only from API 11 upward, because the two-argument Builder
   * constructor does not exist before that.
   */
  @SuppressLint("NewApi")
  public ConfirmDialog(Context context) {
    this.context = context;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      dialog = new AlertDialog.Builder(context,AppResources.StyleRes.menuDialog).create();
    } else {
      dialog =new AlertDialog.Builder(context).create();
    }
    dialogView =LayoutInflater.from(context.getApplicationContext()).inflate(AppResources.LayoutRes.alert_dialog,null);
    if (dialogView != null) {
      messageView = (TextView) dialogView.findViewById(AppResources.IdRes.content);
      cancelButton = (TextView) dialogView.findViewById(AppResources.IdRes.btn_cancel);
      okButton = (TextView) dialogView.findViewById(AppResources.IdRes.btn_ok);
    }
  }

  public ConfirmDialog setMessage(CharSequence message) {
    this.message = message;
    return this;
  }

  public ConfirmDialog setOkListener(ConfirmDialogListener okListener) {
    this.okListener = okListener;
    return this;
  }

  public ConfirmDialog setCancelListener(ConfirmDialogListener cancelListener) {
    this.cancelListener = cancelListener;
    return this;
  }

  /**
   * showDialog runs first, so the message and content view are in place. The buttons are then
   * wired even when showDialog returned early without showing anything.
   */
  public void show() {
    showDialog();
    setOkButton(true);
    setCancelButton(true);
  }


  private void setOkButton(boolean show) {
    if (show) {
      TextView okButton = (TextView) dialogView.findViewById(AppResources.IdRes.btn_ok);
      okButton.setText(okText);
      // A value of 0 keeps the layout's own colour. Any other value is treated as a colour
      // resource and resolved against the context.
      if (okTextColorRes != 0) {
        okButton.setTextColor(ContextCompat.getColor(context, okTextColorRes));
      }
      // The dialog is dismissed before okListener runs, so the listener works with an already
      // closed dialog.
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (dialog != null) {
            dialog.dismiss();
          }
          if (okListener != null) {
            okListener.onConfirm();
          }
        }
      });
      okButton.setVisibility(View.VISIBLE);
    } else {
      dialogView.findViewById(AppResources.IdRes.btn_ok).setVisibility(View.GONE);
    }
  }

  /**
   * The cancel path reuses ConfirmDialogListener, so cancelListener's onConfirm is what runs on
   * cancel.
   */
  private void setCancelButton(boolean show) {
    if (show) {
      TextView cancelButton = (TextView) dialogView.findViewById(AppResources.IdRes.btn_cancel);
      cancelButton.setText(cancelText);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (dialog != null) {
            dialog.dismiss();
          }

          if (cancelListener != null) {
            cancelListener.onConfirm();
          }
        }
      });
      cancelButton.setVisibility(View.VISIBLE);
    } else {
      dialogView.findViewById(AppResources.IdRes.btn_cancel).setVisibility(View.GONE);
    }
    // With both flags true, as they are by default, a back press or an outside tap also fires
    // cancelListener. A button click only dismisses the dialog and never cancels it, so a click
    // fires the listener just once.
    if(canceledOnTouchOutside && this.cancelOnBack) {
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if (cancelListener != null) {
            cancelListener.onConfirm();
          }
        }
      });
    }
  }

  private void showDialog() {
    // An AlertDialog needs a live activity window, so nothing is shown for an application context
    // or an activity that is finishing.
    if (!(context instanceof Activity) || (((Activity) context).isFinishing())) {
      return;
    }

    // The content view is set after show() so that it replaces the default AlertDialog layout
    // installed when the dialog is shown.
    dialog.show();

    messageView.setText(message);
    dialog.setOnDismissListener(dismissListener);
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.getWindow().setContentView(dialogView);
    dialog.setCancelable(cancelable);
    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);


    // Dims what lies behind the dialog to half strength, on API 14 and up only.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      dialog.getWindow().setDimAmount(0.5f);
    }

    // The key listener is attached only when one was set, so the dialog's default key handling
    // stays otherwise.
    if (keyListener != null) {
      dialog.setOnKeyListener(keyListener);
    }
  }

}
