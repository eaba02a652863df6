package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Stand-in for the Baidu Map SDK's BitmapDescriptor: the bitmap of a marker icon. */
public class BitmapDescriptor {
    private Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
