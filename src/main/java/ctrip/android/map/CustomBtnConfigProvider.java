package ctrip.android.map;

import android.graphics.Bitmap;

/** Gives the toolbar's custom button its icon and label. */
public interface CustomBtnConfigProvider {
    Bitmap getBtnIcon();

    String getBtnDes();
}
