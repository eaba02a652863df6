package ctrip.android.map;

import android.view.View;

/** The map toolbar's change, review and custom buttons, as the map views hand them on. */
public interface IToolbarBtnController {
    void enableChangeBtn(View.OnClickListener listener);

    void disableChangeBtn();

    void enableReviewBtn(View.OnClickListener listener);

    void disableReviewBtn();

    void enableCustomBtn(CustomBtnConfigProvider provider, OnCustomBtnClickListener listener);
}
