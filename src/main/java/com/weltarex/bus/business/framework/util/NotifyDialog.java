/*
 * Shows a non-cancelable alert through a DialogFragment. Each show overload stores the message,
 * button texts and listeners in fields and then adds the fragment under TAG. onCreateDialog builds
 * the AlertDialog from those fields. The three texts are written to and read back from the
 * instance-state Bundle when the fragment is recreated, while the listeners live only in fields.
 */
package com.weltarex.bus.business.framework.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

/**
 * 通知提示
 */
public class NotifyDialog extends DialogFragment {
	/**
	 * Used both as the fragment tag passed to show and as the log tag.
	 */
	String TAG = "notifyDialog";
	String positiveText;
	String negativeText;
	private String message;
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	
	public void show(String message, String positiveText,String negativeText, FragmentManager manager, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		this.message = message;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		setCancelable(false);
    	try {
    		show(manager, TAG);
		} catch (Exception e) {
			Log.e(TAG,"show notify dialog error, activity has been destroyed");
		}
    }
	
	/**
	 * This single-button variant leaves negativeText and negativeListener untouched, which are
	 * null on a fresh instance.
	 */
	public void show(String message, String positiveText,FragmentManager manager,DialogInterface.OnClickListener positiveListener) {
		this.message = message;
		this.positiveListener = positiveListener;
		setCancelable(false);
		this.positiveText = positiveText;
		try {
			show(manager, TAG);
		} catch (Exception e) {
			Log.e(TAG,"show notify dialog error, activity has been destroyed");
		}
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After recreation the texts come from the keys written in onSaveInstanceState, which must
		// match the keys read here.
		if (savedInstanceState != null) {
			message = savedInstanceState.getString("message");
			positiveText = savedInstanceState.getString("positiveText");
			negativeText = savedInstanceState.getString("negativeText");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message)
               .setPositiveButton(positiveText, positiveListener)
               .setNegativeButton(negativeText, negativeListener == null ? new DialogInterface.OnClickListener() {
     			@Override
     			public void onClick(DialogInterface dialog, int which) {
     				dismiss();
     			}
     		} : negativeListener);
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("message", message);
		outState.putString("positiveText", positiveText);
		outState.putString("negativeText", negativeText);
	}
}
