package ctrip.android.map;

/** Told when the toolbar's custom button is tapped. */
public interface OnCustomBtnClickListener {
    void onClick();
}
