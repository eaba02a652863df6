package com.weltarex.bus.business.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Shows a view in a dialog with a title, and closes it again.
 */
public class DialogHelper {

    private AlertDialog dialog;

    public void showDialog(Activity activity, View view, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setTitle(title).setView(view).create();
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
