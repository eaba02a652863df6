/*
 * Shows a local image in a dialog and, when the save button is tapped, copies it into the public
 * pictures folder and then closes the dialog. Each save reports success or failure to the static
 * shareResultListener, logs a trace and shows a toast. Backing out of the dialog reports a cancel
 * result instead. Both static fields are read by save and onCancel, so they must be set before the
 * dialog is shown.
 */
package ctrip.business.share;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import ctrip.business.share.util.CTLocLogUtil;
import ctrip.business.share.util.CTUtil;

/**
 * The build-picture share: shows the share image ("imagePath", a local file) and saves it to the
 * pictures folder. The result goes to the static shareResultListener, which the caller sets first.
 */
public class CTShareImageDialog extends DialogFragment {
    public static CTShare.CTShareType shareTypeEnum;
    public static CTShare.CTShareResultListener shareResultListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_sdk_image_dialog, container, false);
        // The arguments bundle must be present; shareToCreateImage puts "imagePath" in it. The
        // path is null when the model had no local image: the image view then stays empty and a
        // save reports failure.
        final String imagePath = getArguments().getString("imagePath");
        if (imagePath != null) {
            ((ImageView) view.findViewById(R.id.share_sdk_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        view.findViewById(R.id.share_sdk_image_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save(imagePath);
                // save runs before dismiss. dismiss() does not call onCancel, so the save path
                // reports exactly one result and never a cancel as well.
                dismiss();
            }
        });
        return view;
    }

    private void save(String imagePath) {
        boolean saved = false;
        try {
            // A missing or null path skips the copy without an exception, so saved stays false and
            // the failure path below runs.
            if (imagePath != null && new File(imagePath).exists()) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The name comes from the current time in milliseconds, for example "share_"
                // followed by that number and ".jpg", so successive saves do not overwrite each
                // other.
                File copy = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
                FileInputStream in = new FileInputStream(imagePath);
                try {
                    // copyFile closes both streams itself. The finally block still closes the
                    // input for the case where the FileOutputStream constructor throws before
                    // copyFile runs.
                    saved = CTUtil.copyFile(in, new FileOutputStream(copy));
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            // Any exception, such as storage that cannot be written, leaves saved false, so the
            // failure trace, result and toast below still follow.
            e.printStackTrace();
        }
        // The single saved flag selects the trace key, the message, the listener result and the
        // toast together, so they always agree.
        CTLocLogUtil.logTrace(saved ? "c_share_result_success" : "c_share_result_failed", CTShare.dictionary);
        String message = getString(saved ? R.string.share_sdk_success : R.string.share_sdk_failure);
        shareResultListener.onShareResultBlock(saved ? CTShare.CTShareResult.CTShareResultSuccess
                : CTShare.CTShareResult.CTShareResultFail, shareTypeEnum, message);
        CTUtil.showToast(getActivity(), message);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached on back or outside touch. The listener gets a Cancel result for the share type
        // that was set before the dialog was shown.
        shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultCancel, shareTypeEnum,
                getString(R.string.share_sdk_cancel));
    }
}
