/*
 * Stand-in for the com.skateboard.zxinglib scanner, which no registry serves. There is no camera
 * here: the code the camera would read is handed to handleDecode, or a picture to decodePicture,
 * which reads it with ZXing's core. The result goes back to the caller as the extras "result" and
 * "scheduleId" (the one it was started with), with RESULT_OK.
 */
package com.skateboard.zxinglib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    public void handleDecode(String code) {
        Intent data = new Intent();
        data.putExtra("result", code);
        data.putExtra("scheduleId", getIntent().getStringExtra("scheduleId"));
        setResult(RESULT_OK, data);
        finish();
    }

    /** Reads the code in a picture; false when it holds none. */
    public boolean decodePicture(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            handleDecode(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }
}
