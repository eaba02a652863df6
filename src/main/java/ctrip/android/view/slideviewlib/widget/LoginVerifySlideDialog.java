/*
 * Runs the slider check in one dialog. Building the dialog starts the risk-check request at once,
 * and the seek bar records each user-driven progress value as a point of the drag trail. Releasing
 * the slider calls verify(). If the risk-check rid has not arrived yet, verify() waits, and the
 * risk-check callback resumes it. Both request callbacks end in finish(), and the finished flag
 * lets only the first outcome reach the listener, so a later dismissal does not also report a
 * cancel.
 */
package ctrip.android.view.slideviewlib.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.SeekBar;

import java.util.ArrayList;

import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.util.SlideUtil;

/**
 * The slide captcha: asks the captcha service for a risk check (its result is the rid), lets the
 * user drag the slider, and sends the drag's trail, encrypted and signed, to verify_slider. The
 * outcome goes to SlideUtil's CheckLoginListener: onSuccess(rid, result), onFail(message), or
 * onCancel when the dialog is closed first.
 */
public class LoginVerifySlideDialog extends DialogFragment {
    /**
     * Drag points in the order they were reported; x is the progress value and y is always 0.
     * Cleared at each new touch, so only the last drag is sent.
     */
    private final ArrayList<Point> trail = new ArrayList<>();
    private String rid = "";
    /**
     * Set once an outcome has been reported or the dialog dismissed; every later report checks it.
     */
    private boolean finished;
    /**
     * Set when the slider was released before the risk check returned, so the risk-check callback
     * runs the deferred verify exactly once.
     */
    private boolean verifyPending;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SeekBar slider = new SeekBar(getActivity());
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user-driven changes enter the trail; programmatic progress updates are
                    // ignored.
                    trail.add(new Point(progress, 0));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                trail.clear();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                verify();
            }
        });
        // The risk check is signed over an empty message and carries no rid yet.
        CheckLoginManager.CheckLoginRequestModel model = signedModel("", "");
        CheckLoginManager.getInstance().sendRiskInspect(model, new CheckLoginManager.CheckLoginCallBack() {
            @Override
            public void reqFinish(CheckLoginManager.CheckLoginBaseResponse response) {
                if (response == null || response.code != 0) {
                    finish(false, response == null ? "" : response.message);
                } else {
                    rid = response.result;
                    // finished is checked so that a drag released after a failure or a dismissal
                    // does not start verification.
                    if (verifyPending && !finished) {
                        verifyPending = false;
                        verify();
                    }
                }
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(slider).create();
    }

    private void verify() {
        // An empty rid means the risk check has not succeeded yet, so verification is postponed
        // instead of being sent without one.
        if (rid == null || rid.isEmpty()) {
            verifyPending = true;
            return;
        }
        // The trail becomes a coordinate JSON string and is encrypted; that ciphertext is both the
        // verify message and the first input of the signature.
        CheckLoginManager.CheckLoginRequestModel model = signedModel(SlideUtil.encrypt(SlideUtil.getCoordinatesJsonStr(trail)), rid);
        CheckLoginManager.getInstance().sendVerifySlider(model, new CheckLoginManager.CheckLoginCallBack() {
            @Override
            public void reqFinish(CheckLoginManager.CheckLoginBaseResponse response) {
                if (response != null && response.code == 0) {
                    finish(true, response.result);
                } else {
                    finish(false, response == null ? "" : response.message);
                }
            }
        });
    }

    /**
     * Copies the shared base fields into a fresh model, so setting verify_msg, rid and sign here
     * never writes to the base model.
     */
    private CheckLoginManager.CheckLoginRequestModel signedModel(String verifyMsg, String rid) {
        CheckLoginManager.CheckLoginRequestModel base = SlideUtil.getRequestModel();
        CheckLoginManager.CheckLoginRequestModel model = new CheckLoginManager.CheckLoginRequestModel();
        model.appid = base.appid;
        model.business_site = base.business_site;
        model.version = base.version;
        model.dimensions = base.dimensions;
        model.extend_param = base.extend_param;
        model.verify_msg = verifyMsg;
        model.rid = rid;
        // The signature is computed after dimensions and extend_param are copied, over the
        // message, those two fields and two empty inputs.
        model.sign = SlideUtil.getMd5Sign(verifyMsg, model.dimensions, model.extend_param, "", "");
        return model;
    }

    private void finish(boolean success, String message) {
        // A second outcome, such as a verify reply arriving after dismissal, is dropped.
        if (finished) {
            return;
        }
        finished = true;
        if (SlideUtil.getCheckLoginListener() != null) {
            if (success) {
                // On success the listener gets the stored rid together with the verify result.
                SlideUtil.getCheckLoginListener().onSuccess(rid, message);
            } else {
                SlideUtil.getCheckLoginListener().onFail(message);
            }
        }
        // finished is already true here, so the onDismiss this triggers does not report a cancel.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a dismissal with no outcome yet, such as the user closing the dialog, counts as a
        // cancel.
        if (!finished && SlideUtil.getCheckLoginListener() != null) {
            SlideUtil.getCheckLoginListener().onCancel();
        }
        finished = true;
    }
}
