/*
 * Builds the panel from the fragment arguments in onCreateView: shareTypes and customItems feed
 * the channel grid and promoModel the optional promo, while the contact row uses fixed arguments.
 * Both lists share one click handler that passes the tapped view to the item listener. The cancel
 * button calls the cancel listener and then dismisses, and onCancel calls the same listener. Both
 * listeners and the arguments must be set before the view is created, since none of these paths
 * checks for null.
 */
package ctrip.business.share;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ctrip.business.share.util.CTShareConfig;

/**
 * The share panel: the promo of the business (if any), the latest IM contacts, the channels of
 * the type mask "shareTypes" (ShareItemAdapter) and a cancel button. A tapped row goes to the
 * item listener with its view, whose tags name the channel; cancel and back go to the cancel
 * listener.
 */
public class CTShareDialog extends DialogFragment {
    private CTShare.CancelClickListener cancelListener;
    private CTShare.ShareItemSelectedListener itemListener;

    public void setShareCancelButtonClickedListener(CTShare.CancelClickListener listener) {
        this.cancelListener = listener;
    }

    public void setShareItemButtonSelectedListener(CTShare.ShareItemSelectedListener listener) {
        this.itemListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_sdk_dialog, container, false);
        Bundle args = getArguments();
        ShareItemAdapter.OnItemClickListener click = new ShareItemAdapter.OnItemClickListener() {
            public void onItemClick(View v) {
                itemListener.onItemSelected(v);
            }
        };
        // This row's adapter gets a zero type mask, 1 as its third argument and no custom items;
        // what it then lists is decided inside ShareItemAdapter.
        ShareItemAdapter contacts = new ShareItemAdapter(getActivity(), 0, 1, null);
        showList((RecyclerView) view.findViewById(R.id.share_sdk_im_list), contacts, click,
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The grid uses the caller's type mask and custom items, with 0 as the third argument.
        ShareItemAdapter channels = new ShareItemAdapter(getActivity(), args.getInt("shareTypes"), 0,
                (ArrayList<CTShareCustomItem>) args.getSerializable("customItems"));
        // Four columns per row.
        showList((RecyclerView) view.findViewById(R.id.share_sdk_channel_list), channels, click,
                new GridLayoutManager(getActivity(), 4));

        CTSharePromoModel promo = (CTSharePromoModel) args.getSerializable("promoModel");
        // Without a promo, the note and image keep the visibility the layout gives them.
        if (promo != null) {
            TextView note = (TextView) view.findViewById(R.id.share_sdk_promo_note);
            note.setText(promo.shareBoxNote);
            note.setVisibility(View.VISIBLE);
            ImageView image = (ImageView) view.findViewById(R.id.share_sdk_promo_img);
            // Image loading is delegated to the share source configured in CTShareConfig.
            CTShareConfig.getInstance().getShareConfigSource().displayImage(promo.shareBoxImg, image);
            image.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.share_sdk_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelListener.onCancelClick();
                // dismiss() does not go through onCancel, so the listener runs once for a button
                // tap.
                dismiss();
            }
        });
        return view;
    }

    private void showList(RecyclerView list, ShareItemAdapter adapter, ShareItemAdapter.OnItemClickListener click,
                          RecyclerView.LayoutManager layoutManager) {
        adapter.setListener(click);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // A list with no items is set to GONE, so it takes no space.
        list.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or any other cancel of the dialog is reported to the same listener as the
        // cancel button.
        cancelListener.onCancelClick();
    }
}
