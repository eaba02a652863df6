/*
 * Both public calls end in capture. It draws the view into an RGB_565 bitmap, compresses it to
 * JPEG at quality 90, writes the bytes to a timestamped file in the cache dir, and returns that
 * path along with the Base64 of the same bytes. It returns null for a view with no size.
 */
package ctrip.android.reactnative.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import ctrip.foundation.util.LogUtil;

/** Draws a screen or a view into a JPEG, kept in the cache dir and handed over in base64 too. */
public class ScreenShotUtils {

    public static class ScreenShotData {
        public String bitmapBase64;
        public String imageFilePath;
    }

    public static ScreenShotData captureScreenShot(Activity activity) {
        // Height 0 makes capture use the decor view's own height.
        return capture(activity.getWindow().getDecorView(), 0);
    }

    /** The whole of a view; for a scroll view, all of its content, not only the visible part. */
    public static ScreenShotData captureScrollShot(View view) {
        // The children's heights are summed only for a ScrollView; other views keep 0, so capture
        // falls back to their height. A ScrollView 800 px tall with one 2400 px child gives a 2400
        // px bitmap.
        int height = 0;
        if (view instanceof ScrollView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                height += ((ViewGroup) view).getChildAt(i).getHeight();
            }
        }
        return capture(view, height);
    }

    private static ScreenShotData capture(View view, int height) {
        // A view not yet laid out has zero width or height, and createBitmap would throw on it.
        if (view.getWidth() <= 0 || Math.max(height, view.getHeight()) <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(height, view.getHeight()), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // The JPEG bytes are already in the stream, so the bitmap is freed before the file write.
        bitmap.recycle();
        ScreenShotData data = new ScreenShotData();
        // If saving fails, imageFilePath stays null but the Base64 below is still filled in.
        try {
            File file = new File(view.getContext().getCacheDir(), "crn_screenshot_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes.toByteArray());
            } finally {
                out.close();
            }
            data.imageFilePath = file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("error when save screenshot", e);
        }
        data.bitmapBase64 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        return data;
    }
}
