/*
 * Builds a map toolbar that sits at the bottom of its parent. It holds fixed buttons (locate,
 * refresh, change, review and custom), up to three data-driven action items, and a more button
 * that opens a bottom dialog for the remaining items. setToolBarDateList stores each
 * ToolBarItemParams as the tag of the view that shows it; onClick reads that tag back, passes it
 * to both select listeners and logs a click metric carrying mBizType. The change and review
 * buttons share the hasReviewBtnShowed flag: until the review button is first enabled, the change
 * button lives in a temporary container, and enableReviewBtn moves it into the main one. When
 * mFromCRN is set, every layout request also posts an explicit measure and layout pass.
 */
package ctrip.android.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.map.baidu.CBaiduMapView;
import ctrip.android.map.util.CheckDoubleClick;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends FrameLayout so the inflated layout becomes its child. As the OnClickListener, one
 * onClick serves the more button, the bar items and the dialog's buttons; IToolbarBtnController
 * supplies the change, review and custom button calls.
 */
public class CtripMapToolBarView extends FrameLayout
        implements View.OnClickListener, IToolbarBtnController {

    /**
     * onClick calls both select listeners, in this order, for any clicked view whose tag is a
     * ToolBarItemParams; either may be null.
     */
    private OnToolbarSelectListener mSelectListener;
    private OnToolbarSelectListenerForCRN mSelectListenerForCRN;

    private View mLocateView;

    private View mRefreshView;

    private View mReviewView;

    private View mToolBarMore;

    private View mChangeView;
    /**
     * The temp change views are used until enableReviewBtn has run once; after that the main views
     * take over.
     */
    private View mChangeViewTemp;
    private View partingLine;

    private TextView mChangeTv;
    private TextView mChangeTvTemp;
    private TextView mReviewTv;
    private TextView customToolTv;
    private ImageView customToolIv;

    /**
     * Three bar slots, filled in list order by setToolBarDateList; each visible slot's tag is its
     * ToolBarItemParams.
     */
    private TextView mToolBarItem1;
    private TextView mToolBarItem2;
    private TextView mToolBarItem3;

    private OnActionItemClickListener mItemClickLister;
    /**
     * Set only through setFromCRN; when true, requestLayout posts measureAndLayout.
     */
    private boolean mFromCRN;
    private LinearLayout refreshContainer;
    private LinearLayout locateContainer;
    private LinearLayout changeDesContainer;
    private LinearLayout changeDesContainerTemp;
    private LinearLayout lastDesContainer;
    private LinearLayout actionContainer;
    private LinearLayout customToolContainer;
    private LinearLayout actionContainerTemp;
    /**
     * Becomes true on the first enableReviewBtn and is never reset here. enableChangeBtn and
     * disableChangeBtn use it to pick between the main and temp change views.
     */
    private boolean hasReviewBtnShowed;
    /**
     * This class never assigns it; it is sent as biztype in every click metric, so it is null
     * there unless a caller sets it.
     */
    public String mBizType;

    public interface OnToolbarSelectListener {
        void toolBarItemSelect(ToolBarItemParams item);
    }

    public interface OnToolbarSelectListenerForCRN {
        void toolBarItemSelect(CtripMapToolBarView toolBarView, ToolBarItemParams item);
    }

    public interface OnActionItemClickListener {
        void onActionItemClick(CtripMapToolBarView toolBarView, String type);
    }

    /**
     * type is a short key and title is the default label. CUSTOM_TYPE has an empty title, so a
     * custom item gets a label only from its own mTitle.
     */
    public enum ToolBarItemType {
        NAVIGATION("navigate", "导航"), INQUIRE_CARD("direction", "问路卡"), OTHER_MAP("otherMap", ""
                + "其他地图"),
        SEARCH_AREA("search", "搜索该区域"),CUSTOM_TYPE("custom","");

        ToolBarItemType(String type, String title) {
            this.title = title;
            this.type = type;
        }

        public String type;
        public String title;
    }

    /**
     * Data for one action item: mItemType chooses the default label and the metric type, and
     * mTitle overrides the label on the bar. This class never reads mItemId.
     */
    public static class ToolBarItemParams {
        public ToolBarItemType mItemType;
        public int mItemId;
        public String mTitle;
    }

    /**
     * Created on the first showMoreItemToolBar call and reused afterwards; onClick dismisses it
     * for cancel and for dialog items.
     */
    private Dialog mMoreItemDialog;

    /**
     * Re-measures the view at its current width and height with EXACTLY specs, then lays it out at
     * its current bounds. Children whose visibility changed are placed without waiting for a
     * layout pass from the parent.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(),
                            MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };


    public CtripMapToolBarView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CtripMapToolBarView(@NonNull Context context,
                               @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CtripMapToolBarView(@NonNull Context context,
                               @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shared by all three constructors. It inflates the layout into this view, gives it full width
     * with wrap-content height, and caches the child views. Refresh, locate, custom, the three
     * items and more all start hidden, so each appears only after a setter shows it.
     */
    private void initViews() {
        View view = View.inflate(getContext(), R.layout.cmap_toolbar_view, this);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // This gravity is part of the view's own params; a parent that adds the view with other
        // params replaces it.
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);

        mLocateView = view.findViewById(R.id.toolBarLocate);
        mRefreshView = view.findViewById(R.id.toolBarRefresh);
        mReviewView = view.findViewById(R.id.toolBarReview);
        mToolBarMore = view.findViewById(R.id.toolBarMore);
        mChangeView = view.findViewById(R.id.toolBarChangeView);
        mChangeViewTemp = view.findViewById(R.id.toolBarChangeView_temp);
        partingLine = view.findViewById(R.id.parting_line);
        mChangeTv = (TextView) view.findViewById(R.id.toolBarChangeDes);
        mChangeTvTemp = (TextView) view.findViewById(R.id.toolBarChangeDes_temp);
        mReviewTv = (TextView) view.findViewById(R.id.toolBarLastDes);
        actionContainer = (LinearLayout) view.findViewById(R.id.tool_action_container);
        actionContainerTemp = (LinearLayout) view.findViewById(R.id.tool_action_container_temp);
        customToolContainer = (LinearLayout) view.findViewById(R.id.custom_container);
        refreshContainer = (LinearLayout) view.findViewById(R.id.refresh_container);
        locateContainer = (LinearLayout) view.findViewById(R.id.location_container);
        changeDesContainer = (LinearLayout) view.findViewById(R.id.change_des_container);
        changeDesContainerTemp = (LinearLayout) view.findViewById(R.id.change_des_container_temp);
        lastDesContainer = (LinearLayout) view.findViewById(R.id.last_des_container);

        customToolIv = (ImageView) view.findViewById(R.id.toolBarCustomIv);
        customToolTv = (TextView) view.findViewById(R.id.toolBarCustomDes);

        // Found on this view instead of the inflated root: inflate with a root returns that root,
        // so view and this are the same object.
        mToolBarItem1 = (TextView) findViewById(R.id.toolBarItem1);
        mToolBarItem2 = (TextView) findViewById(R.id.toolBarItem2);
        mToolBarItem3 = (TextView) findViewById(R.id.toolBarItem3);

        // Only more and the three bar items get this class as listener here. Dialog buttons are
        // wired in showMoreItemToolBar, and the fixed buttons get listeners passed in by callers.
        mToolBarMore.setOnClickListener(this);
        mToolBarItem1.setOnClickListener(this);
        mToolBarItem2.setOnClickListener(this);
        mToolBarItem3.setOnClickListener(this);
        refreshContainer.setVisibility(View.GONE);
        locateContainer.setVisibility(View.GONE);
        customToolContainer.setVisibility(GONE);

        mToolBarItem1.setVisibility(View.GONE);
        mToolBarItem2.setVisibility(View.GONE);
        mToolBarItem3.setVisibility(View.GONE);
        mToolBarMore.setVisibility(View.GONE);

    }

    /**
     * Before the review button has been shown, it reveals the change button in the temp container.
     * It also sets the listener on the main container, so that container already responds once
     * enableReviewBtn switches over. After the review button has been shown, it reveals the main
     * views instead.
     */
    @Override
    public void enableChangeBtn(OnClickListener onClickListener) {
        if (hasReviewBtnShowed) {
            actionContainer.setVisibility(VISIBLE);
            changeDesContainer.setVisibility(VISIBLE);
            mChangeView.setVisibility(VISIBLE);
            mChangeTv.setVisibility(VISIBLE);
            mChangeView.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_change));
            mChangeTv.setTextColor(Color.parseColor("#666666"));
            // Re-enabling depends on setOnClickListener making the container clickable again. With
            // a null listener, a container turned off by disableChangeBtn stays unclickable even
            // though it is drawn in the enabled colours.
            if (onClickListener != null) {
                changeDesContainer.setOnClickListener(onClickListener);
            }
        } else {
            actionContainerTemp.setVisibility(VISIBLE);
            changeDesContainerTemp.setVisibility(VISIBLE);
            mChangeViewTemp.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_change));
            mChangeTvTemp.setTextColor(Color.parseColor("#666666"));
            if (onClickListener != null) {
                changeDesContainerTemp.setOnClickListener(onClickListener);
                changeDesContainer.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Greys out whichever change button is current and makes its container unclickable. The view
     * stays visible and keeps its listener, so a later enableChangeBtn with a listener restores
     * it.
     */
    @Override
    public void disableChangeBtn() {
        if (hasReviewBtnShowed) {
            mChangeView.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_change_disable));
            changeDesContainer.setClickable(false);
            mChangeTv.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            mChangeViewTemp.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_change_disable));
            changeDesContainerTemp.setClickable(false);
            mChangeTvTemp.setTextColor(Color.parseColor("#CCCCCC"));
        }
    }

    /**
     * Shows the review button together with the change button in the main container and hides the
     * temp container. A null listener keeps any earlier listener on the review container.
     */
    @Override
    public void enableReviewBtn(OnClickListener onClickListener) {
        // Records the temp change button's disabled state before the switch. It is true only when
        // the review button was never shown, the temp container is visible and its change
        // container was made unclickable. Example: enableChangeBtn, then disableChangeBtn, then
        // enableReviewBtn gives true, so the main change button ends up disabled too.
        boolean changeBtnDisabled = !hasReviewBtnShowed && actionContainerTemp.getVisibility() == VISIBLE
                && !changeDesContainerTemp.isClickable();
        if (actionContainerTemp.getVisibility() == VISIBLE)
        {actionContainerTemp.setVisibility(GONE);}
        if (actionContainer.getVisibility() != VISIBLE)
        actionContainer.setVisibility(VISIBLE);
        if (changeDesContainer.getVisibility() != VISIBLE)
        changeDesContainer.setVisibility(VISIBLE);
        lastDesContainer.setVisibility(VISIBLE);
        mReviewView.setVisibility(VISIBLE);
        mReviewView.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_last));
        mReviewTv.setVisibility(VISIBLE);
        mReviewTv.setTextColor(Color.parseColor("#666666"));
        if (onClickListener != null) {
            lastDesContainer.setOnClickListener(onClickListener);
        }
        partingLine.setVisibility(View.VISIBLE);
        // Set before disableChangeBtn runs, so that call greys the main change views rather than
        // the now hidden temp ones.
        hasReviewBtnShowed = true;
        if (changeBtnDisabled) {
            disableChangeBtn();
        }
    }

    /**
     * Greys out the review button and makes its container unclickable; the view stays visible and
     * keeps its listener.
     */
    @Override
    public void disableReviewBtn() {
        mReviewView.setBackground(getContext().getResources().getDrawable(R.drawable.common_map_last_disable));
        lastDesContainer.setClickable(false);
        mReviewTv.setTextColor(Color.parseColor("#CCCCCC"));

    }

    /**
     * Shows the custom button and replaces its icon or text only when the provider gives a
     * non-null bitmap or non-empty text. A null provider therefore keeps the layout's defaults.
     * The lambda checks the listener at click time, so a null listener gives a clickable button
     * that does nothing.
     */
    @Override
    public void enableCustomBtn(CustomBtnConfigProvider customBtnConfigProvider, OnCustomBtnClickListener onCustomBtnClickListener) {
        customToolContainer.setVisibility(VISIBLE);
        if (customBtnConfigProvider != null) {
            if (customBtnConfigProvider.getBtnIcon() != null) {
                customToolIv.setImageBitmap(customBtnConfigProvider.getBtnIcon());
            }
            if (!TextUtils.isEmpty(customBtnConfigProvider.getBtnDes())) {
                customToolTv.setText(customBtnConfigProvider.getBtnDes());
            }
        }
        customToolContainer.setOnClickListener(view -> {
            if (onCustomBtnClickListener !=null) {
                onCustomBtnClickListener.onClick();
            }
        });

    }

    public void setFromCRN(boolean isFromCRN) {
        mFromCRN = isFromCRN;
    }

    /**
     * Wraps the listener so each refresh tap first runs it and then logs a metric of type refresh.
     * A null listener leaves the previous one in place. Visibility is not changed here;
     * setRefreshVisibility controls it.
     */
    public void setRefreshButton(final OnClickListener clickListener) {
        if (clickListener != null) {
            refreshContainer.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(v);
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("biztype", mBizType);
                    hashMap.put("type", "refresh");
                    LogUtil.logMetric("o_map_component_operation_click", 1, hashMap);
                }
            });
        }
    }

    public void removeLocateButton() {
        if (locateContainer != null) {
            locateContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Only toggles the container; any listener set earlier stays attached while the container is
     * hidden.
     */
    public void setRefreshVisibility(boolean flag) {
        if (refreshContainer != null) {
            refreshContainer.setVisibility(flag ? VISIBLE : GONE);
        }
    }

    /**
     * Hides refresh and clears the listeners on both the icon and the container, undoing
     * setRefreshButton.
     */
    public void removeRefreshButton() {
        if (refreshContainer != null) {
            refreshContainer.setVisibility(View.GONE);
            mRefreshView.setOnClickListener(null);
            refreshContainer.setOnClickListener(null);
        }
    }

    /**
     * Unlike setRefreshButton, this sets the listener as given and logs no metric; a null listener
     * is ignored.
     */
    public void setLocationButton(OnClickListener clickListener) {
        if (clickListener != null) {
            locateContainer.setOnClickListener(clickListener);
        }
    }

    public void setLocationVisibility(boolean ifShowLocation) {
        if (locateContainer != null) {
            locateContainer.setVisibility(ifShowLocation ? VISIBLE : GONE);
        }
    }


    /**
     * Fires the locate container's listener as if it had been tapped, unless CheckDoubleClick
     * reports a fast repeat. performClick runs the listener even while the container is hidden.
     */
    public void performMyLocation() {
        if (CheckDoubleClick.isFastDoubleClick())
            return;
        if (locateContainer != null) {
            locateContainer.performClick();
        }

    }

    public void destoryView() {
    }


    public void setToolBarSelectListener(OnToolbarSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    public void setToolBarSelectListenerForCRN(OnToolbarSelectListenerForCRN selectListener) {
        mSelectListenerForCRN = selectListener;
    }

    /**
     * Reads both the icon view and refreshContainer. setRefreshVisibility and removeRefreshButton
     * change only the container.
     */
    public boolean isRefreshBtnVisible() {
        return mRefreshView != null && mRefreshView.getVisibility() == VISIBLE
                && refreshContainer != null && refreshContainer.getVisibility() == VISIBLE;
    }

    /**
     * Sends refresh and location taps to one listener, with the type strings refresh and location;
     * refresh taps also log the metric through setRefreshButton. A null argument changes nothing.
     * The wrappers read mItemClickLister at click time, so a later call redirects both.
     */
    public void setActionItemClickListener(OnActionItemClickListener clickLister) {
        if (clickLister != null) {
            mItemClickLister = clickLister;
            setRefreshButton(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickLister != null) {
                        mItemClickLister.onActionItemClick(CtripMapToolBarView.this, "refresh");
                    }
                }
            });
            setLocationButton(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemClickLister != null) {
                        mItemClickLister.onActionItemClick(CtripMapToolBarView.this, "location");
                    }
                }
            });
        }
    }

    /**
     * Dispatches by view id: the more button opens the dialog, bar and dialog items notify the
     * listeners and log a metric, and cancel closes the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tagObj = v.getTag();
        if (id == R.id.toolBarMore) {
            // The tag is the sublist stored by setToolBarDateList. Only the first element's type
            // is checked before the cast.
            if (tagObj instanceof List) {
                List tagList = (List) tagObj;
                if (!tagList.isEmpty()) {
                    Object item = tagList.get(0);
                    if (item instanceof ToolBarItemParams) {
                        showMoreItemToolBar((List<ToolBarItemParams>) tagObj);
                        Map<String, Object> hashMap = new HashMap<>();
                        hashMap.put("biztype", mBizType);
                        hashMap.put("type", "more");
                        LogUtil.logMetric("o_map_component_operation_click", 1, hashMap);
                    }
                }
            }

        } else if (id == R.id.toolBarItem1 || id == R.id.toolBarItem2
                || id == R.id.toolBarItem3 || id == R.id.moreItem1
                || id == R.id.moreItem2 || id == R.id.moreItem3) {
            if (tagObj instanceof ToolBarItemParams) {
                if (mSelectListener != null) {
                    mSelectListener.toolBarItemSelect((ToolBarItemParams) tagObj);
                }
                if (mSelectListenerForCRN != null) {
                    mSelectListenerForCRN.toolBarItemSelect(this,
                            (ToolBarItemParams) tagObj);
                }
                // An item with a null mItemType is still passed to the listeners, but its metric
                // type stays empty.
                String tagString = "";
                if (((ToolBarItemParams) tagObj).mItemType != null)
                switch (((ToolBarItemParams) tagObj).mItemType) {
                    case NAVIGATION:
                        tagString = "navi";
                        break;
                    case INQUIRE_CARD:
                        tagString = "card";
                        break;
                    case OTHER_MAP:
                        tagString = "othermap";
                        break;
                    case SEARCH_AREA:
                        tagString = "search";
                        break;
                    case CUSTOM_TYPE:
                        tagString = "custom_type";
                        break;
                }

                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("biztype", mBizType);
                hashMap.put("type", tagString);
                LogUtil.logMetric("o_map_component_operation_click", 1, hashMap);
            }
            // Dialog items also close the dialog after being dispatched; bar items leave it as it
            // is. Any error from dismiss is ignored.
            if ((id == R.id.moreItem1 || id == R.id.moreItem2 || id == R.id.moreItem3)
                    && mMoreItemDialog != null) {
                try {
                    mMoreItemDialog.dismiss();
                } catch (Throwable e) {
                }
            }

        } else if (id == R.id.cancelButton) {
            try {
                mMoreItemDialog.dismiss();
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Puts list entries 0 to 2 on the three bar items and gives every entry from index 3 onward to
     * the more button as its tag. Example: with five entries, the bar shows entries 0 to 2, and
     * more becomes visible holding entries 3 and 4, which fill the first two dialog rows. A null
     * entry hides its slot without shifting later entries; a null or empty list hides all four.
     */
    public void setToolBarDateList(List<ToolBarItemParams> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            mToolBarItem1.setVisibility(View.GONE);
            mToolBarItem2.setVisibility(View.GONE);
            mToolBarItem3.setVisibility(View.GONE);
            mToolBarMore.setVisibility(View.GONE);
            return;
        }
        if (paramsList.size() >= 1 && paramsList.get(0) != null) {
            ToolBarItemParams params = paramsList.get(0);
            mToolBarItem1.setVisibility(View.VISIBLE);
            mToolBarItem1.setTag(params);
            // Text changes only when mItemType is set, so an item with a title but no type keeps
            // the slot's previous text.
            if (params.mItemType != null) {
                mToolBarItem1.setText(!TextUtils.isEmpty(params.mTitle) ?
                        params.mTitle : params.mItemType.title);
            }
        } else {
            mToolBarItem1.setVisibility(View.GONE);
        }

        if (paramsList.size() >= 2 && paramsList.get(1) != null) {
            ToolBarItemParams params = paramsList.get(1);
            mToolBarItem2.setVisibility(View.VISIBLE);
            mToolBarItem2.setTag(params);
            if (params.mItemType != null) {
                mToolBarItem2.setText(!TextUtils.isEmpty(params.mTitle) ?
                        params.mTitle : params.mItemType.title);
            }
        } else {
            mToolBarItem2.setVisibility(View.GONE);
        }

        if (paramsList.size() >= 3 && paramsList.get(2) != null) {
            ToolBarItemParams params = paramsList.get(2);
            mToolBarItem3.setVisibility(View.VISIBLE);
            mToolBarItem3.setTag(params);
            if (params.mItemType != null) {
                mToolBarItem3.setText(!TextUtils.isEmpty(params.mTitle) ?
                        params.mTitle : params.mItemType.title);
            }
        } else {
            mToolBarItem3.setVisibility(View.GONE);
        }

        if (paramsList.size() >= 4) {
            mToolBarMore.setVisibility(View.VISIBLE);
            // subList is a view of paramsList, not a copy, so the dialog reads the caller's list
            // as it is when more is tapped. The dialog has three rows, so only entries 3 to 5 can
            // appear.
            mToolBarMore.setTag(paramsList.subList(3, paramsList.size()));
        } else {
            mToolBarMore.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses one Dialog but inflates a fresh content view on each call, fills up to three rows
     * from paramsList and shows it at the bottom. Rows prefer the type's title and fall back to
     * mTitle, the reverse of the bar items. Each separator line is shown only together with the
     * row after it.
     */
    private void showMoreItemToolBar(List<ToolBarItemParams> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return;
        }
        if (mMoreItemDialog == null) {
            mMoreItemDialog = new Dialog(getContext(), R.style.MoreToolBarItemDialog);
        }
        View layerView = View.inflate(getContext(), R.layout.cmap_toolbar_item_view,
                null);
        layerView.setMinimumWidth(2000);
        Button item1 = (Button) layerView.findViewById(R.id.moreItem1);
        View itemLine1 = layerView.findViewById(R.id.itemLine1);
        Button item2 = (Button) layerView.findViewById(R.id.moreItem2);
        View itemLine2 = layerView.findViewById(R.id.itemLine2);
        Button item3 = (Button) layerView.findViewById(R.id.moreItem3);
        Button cancel = (Button) layerView.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(this);
        if (paramsList.size() > 0) {
            ToolBarItemParams params = paramsList.get(0);
            item1.setVisibility(View.VISIBLE);
            item1.setTag(params);
            item1.setText(params.mItemType != null && !TextUtils.isEmpty(params.mItemType.title) ?
                    params.mItemType.title : params.mTitle);
            item1.setOnClickListener(this);
        } else {
            item1.setVisibility(View.GONE);
        }

        if (paramsList.size() > 1) {
            ToolBarItemParams params = paramsList.get(1);
            itemLine1.setVisibility(View.VISIBLE);
            item2.setVisibility(View.VISIBLE);
            item2.setTag(params);
            item2.setText(params.mItemType != null && !TextUtils.isEmpty(params.mItemType.title) ?
                    params.mItemType.title : params.mTitle);
            item2.setOnClickListener(this);
        } else {
            itemLine1.setVisibility(View.GONE);
            item2.setVisibility(View.GONE);
        }

        if (paramsList.size() > 2) {
            ToolBarItemParams params = paramsList.get(2);
            itemLine2.setVisibility(View.VISIBLE);
            item3.setVisibility(View.VISIBLE);
            item3.setTag(params);
            item3.setText(params.mItemType != null && !TextUtils.isEmpty(params.mItemType.title) ?
                    params.mItemType.title : params.mTitle);
            item3.setOnClickListener(this);
        } else {
            itemLine2.setVisibility(View.GONE);
            item3.setVisibility(View.GONE);
        }

        // Anchors the window to the bottom and lets an outside touch or back cancel it.
        Window dialogWindow = mMoreItemDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        mMoreItemDialog.onWindowAttributesChanged(lp);
        mMoreItemDialog.setCanceledOnTouchOutside(true);
        mMoreItemDialog.setCancelable(true);
        // Any error from setting the content or showing the dialog is ignored, so the tap then
        // does nothing visible.
        try {
            mMoreItemDialog.setContentView(layerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mMoreItemDialog.show();
        } catch (Throwable e) {
        }
    }

    /**
     * mFromCRN is still false while the superclass constructor runs, so measureAndLayout is never
     * posted before that field has been initialised.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        if (mFromCRN) {
            post(measureAndLayout);
        }
    }

    /**
     * Does nothing if the map view or its head content frame is missing. Otherwise it replaces the
     * frame's params with LinearLayout params whose height is the current height minus 17.5 dp in
     * pixels. Each call subtracts again from the height it reads.
     */
    public void ajustCtripMapToolBarView(CBaiduMapView mapView) {
        if (mapView == null)
            return;
        FrameLayout frameLayout = (FrameLayout) mapView.findViewById(R.id.headContentView);
        if (frameLayout != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    frameLayout.getLayoutParams().height - DeviceUtil.getPixelFromDip(17.5F));
            frameLayout.setLayoutParams(lp);
        }
    }
}
