/*
 * Fills a card marker view from a CtripMapMarkerModel by inflating the card layout into itself and
 * showing each text only when it is non-empty; an optional custom view is moved into the
 * customStyleView slot.
 */
package ctrip.android.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Renders a CARD marker: its title, subtitle, price and action button, with an optional callout view below. */
public class CtripMapCardMarkerView extends FrameLayout {

    public CtripMapCardMarkerView(Context context) {
        super(context);
    }

    public void createOrUpdateMarker(CtripMapMarkerModel model) {
        createOrUpdateMarker(model, null);
    }

    /**
     * Each call clears and re-inflates the whole layout, so an update replaces the earlier
     * content; a null model leaves the view as it was.
     */
    public void createOrUpdateMarker(CtripMapMarkerModel model, View customView) {
        if (model == null) {
            return;
        }
        removeAllViews();
        View root = View.inflate(getContext(), R.layout.cmap_marker_card_view, this);
        show((TextView) root.findViewById(R.id.markerTitleTxt), model.mTitle);
        show((TextView) root.findViewById(R.id.markerSubTitleTxt), model.mSubTitle);
        show((TextView) root.findViewById(R.id.markerPriceTxt), model.mPrice);
        show((TextView) root.findViewById(R.id.markerActionTxt), model.mActionBtnTitle);
        show((TextView) root.findViewById(R.id.markerActionTxt2), model.mTag);
        if (customView != null) {
            // A view can have only one parent, so the custom view is detached from any previous
            // one first.
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            ((FrameLayout) root.findViewById(R.id.customStyleView)).addView(customView);
        }
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // Empty or null text hides the field with GONE, so it takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
