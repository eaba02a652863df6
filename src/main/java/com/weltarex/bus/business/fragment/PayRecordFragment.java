/*
 * Lists the payment records of one day, chosen by stepping a day forward or back or by picking a
 * date on a calendar screen. selectedDate is the shared state: each way of changing it sets the
 * new date, calls loadData, relabels the date text and then sets whether the next-day controls are
 * enabled. loadData signs a request with the company, the user and the formatted date, and sends
 * type 1 or 2 depending on the isDriver argument given to newInstance. Results replace the list
 * rows, and the page-state calls in the callbacks switch between the loading, network-error and
 * no-content views built at the end of the class.
 */
package com.weltarex.bus.business.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.BaseFragmentActivity2;
import com.weltarex.bus.business.adapter.SaleRecordAdapter;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.fragment.BaseFragment;
import com.weltarex.bus.business.framework.util.DateFormatUtil;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.framework.view.refreshload.LoadMoreListener;
import com.weltarex.bus.business.framework.view.refreshload.RefreshLoadMoreListView;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.SaleRecordModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.DateParser;
import com.weltarex.bus.business.util.Md5Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PayRecordFragment extends BaseFragment2 implements LoadMoreListener {
    @BindView(R.id.ll_left)
    LinearLayout llLeft;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_right)
    LinearLayout llRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_calendar)
    TextView tvCalendar;
    @BindView(R.id.tv_next_day)
    TextView tvNextDay;
    @BindView(R.id.tv_last_day)
    TextView tvLastDay;
    @BindView(R.id.iv_next)
    ImageView ivNextDay;
    @BindView(R.id.iv_pre)
    ImageView ivPreDay;
    @BindView(R.id.listview)
    RefreshLoadMoreListView mListView;

    private SaleRecordAdapter adapter;
    /**
     * selectedDate starts at the current moment, while today is fixed when the fragment is created
     * and serves as the upper limit for the next-day controls.
     */
    private Date selectedDate = new Date();
    private Date today = new Date();
    /**
     * The last formatted date sent, so the request field and the signature always use the same
     * text.
     */
    private String date;
    /**
     * Stays true unless the arguments carry false, because initUi is the only place that reads the
     * flag.
     */
    private boolean isDriver=true;

    public static PayRecordFragment newInstance(boolean isDriver) {
        PayRecordFragment fragment = new PayRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDriver", isDriver);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        initTitle();
        Bundle bundle = getArguments();
        // With no arguments everything below is skipped, including the date label, the click
        // listeners, the adapter and the disabling of next-day.
        if (bundle == null) {
            return;
        }
        isDriver = bundle.getBoolean("isDriver");
        // Date.getMonth counts from 0, hence the +1: the fifth day of the third month shows as
        // "3月5日".
        tvCalendar.setText((1 + selectedDate.getMonth()) + "月" + selectedDate.getDate() + "日");
        tvCalendar.setOnClickListener(this);
        tvNextDay.setOnClickListener(this);
        tvLastDay.setOnClickListener(this);
        ivNextDay.setOnClickListener(this);
        ivPreDay.setOnClickListener(this);
        adapter = new SaleRecordAdapter(getActivity(), new ArrayList());
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshLoadMoreListener(this);
        mListView.setAdapter(adapter);
        // Next-day starts disabled because selectedDate starts on today.
        setNextUI(false);
    }

    public void initTitle() {
        llLeft.setVisibility(View.VISIBLE);
        llLeft.setOnClickListener(this);
        ivLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        tvTitle.setText("收款记录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.tv_calendar:
                CalendarFragment calendarFragment = CalendarFragment.newInstance(true);
                // The listener runs once the user picks a date, then repeats the steps the day
                // buttons take.
                calendarFragment.setDateCheckListener(new CalendarFragment.DateCheckListener() {
                    @Override
                    public void onDateSelected(Date selectDate) {
                        selectedDate = selectDate;
                        loadData();
                        tvCalendar.setText((1 + selectedDate.getMonth()) + "月" + selectedDate.getDate() + "日");
                        // A picked date can fall before or on today, so the next-day state is
                        // recomputed rather than fixed.
                        isChangeNextUI();
                    }
                });
                ((BaseFragmentActivity2) getActivity()).pushFragment(calendarFragment);
                break;
            // The text and the arrow share one handler for each direction.
            case R.id.tv_next_day:
            case R.id.iv_next:
                // Reached only while the next-day controls are clickable, which isChangeNextUI
                // allows only for dates before today.
                selectedDate = DateParser.nextDay(selectedDate);
                loadData();
                tvCalendar.setText((1 + selectedDate.getMonth()) + "月" + selectedDate.getDate() + "日");
                isChangeNextUI();
                break;
            case R.id.tv_last_day:
            case R.id.iv_pre:
                selectedDate = DateParser.previousDay(selectedDate);
                loadData();
                tvCalendar.setText((1 + selectedDate.getMonth()) + "月" + selectedDate.getDate() + "日");
                // Going back re-enables next-day directly, without the date comparison the other
                // two paths make.
                setNextUI(true);
                break;
        }
    }

    @Override
    protected void loadData() {
        UserModel user = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
        if (user == null || user.getData() == null) {
            return;
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("userId", "" + user.getData().getUserId());
        maps.put("companyId", "" + user.getData().getCompanyId());
        date = DateFormatUtil.format(selectedDate.getTime());
        maps.put("date", "" + date);
        // The signature joins companyId, userId, the date string and the salt with no separator
        // and hashes the result twice, so company 7 and user 12 give "712" followed by the date
        // and the salt.
        maps.put("sign", Md5Util.md5(Md5Util.md5(new StringBuffer().append(user.getData().getCompanyId()).append(user.getData().getUserId()).append(date).append("YOUR_SIGN_SALT").toString())));
        // The type field is 1 for a driver and 2 otherwise.
        if(isDriver){
            maps.put("type", "1");
        }else{
            maps.put("type", "2");
        }

        BusApi.getSaleRecord(maps, new RequestCallback<SaleRecordModel>() {
            @Override
            public void onSuccess(SaleRecordModel saleRecordModel) {
                if (!canUpdateUi()) {
                    return;
                }

                // The page is marked loaded on every reply that reaches here, even one with no
                // records or an error code.
                onPageLoadingCompleted(BaseFragment.LoadCompleteType.OK);
                // The list is emptied before the reply is checked, so a failed or empty reply
                // leaves no old rows.
                adapter.clear();
                if (mListView != null) {
                    mListView.onRefreshComplete(false);
                    // Only code 1 with a data list counts as success; any other non-null reply
                    // shows the server's message instead.
                    if (saleRecordModel != null && saleRecordModel.getCode() == 1 && saleRecordModel.getData() != null) {
                        // An empty day returns with the list already cleared.
                        if (saleRecordModel.getData().size() == 0) {
                            return;
                        }
                        adapter.addItems(saleRecordModel.getData());
                    } else {
                        if(saleRecordModel!=null){
                            showToastShort(saleRecordModel.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String exception) {
                // A failed request switches to the network-error view, whose retry button is built
                // in getNetworkErrorView.
                onPageLoadingCompleted(BaseFragment.LoadCompleteType.NETWOEKERROR);
                if (mListView != null) {
                    mListView.onRefreshComplete(false);
                }
            }
        });
    }

    /**
     * true enables the next-day text and arrow and shows them in their active icon and color;
     * false disables both and greys them.
     */
    public void setNextUI(boolean cuntent) {
        if (cuntent) {
            tvNextDay.setClickable(true);
            ivNextDay.setClickable(true);
            ivNextDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_next));
            tvNextDay.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvNextDay.setClickable(false);
            ivNextDay.setClickable(false);
            ivNextDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_next_unclick));
            tvNextDay.setTextColor(getResources().getColor(R.color.text_unclick));
        }
    }

    public void isChangeNextUI() {
        // Compares year, month and day in turn, so the time of day is ignored: with today on day
        // 10 of a month, day 10 or later disables next-day and day 9 enables it.
        if (selectedDate.getYear() > today.getYear() || (selectedDate.getYear() == today.getYear() && selectedDate.getMonth() > today.getMonth())
                || (selectedDate.getYear() == today.getYear() && selectedDate.getMonth() == today.getMonth() && selectedDate.getDate() >= today.getDate())) {
            setNextUI(false);
        } else {
            setNextUI(true);
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_pay_record;
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onMore() {

    }

    @Override
    protected View getLoadingView() {
        View loadingView = View.inflate(getActivity(), R.layout.view_loading, null);
        ImageView moveLoading = (ImageView) loadingView.findViewById(R.id.iv_move_loading);
        // The image slides from 145dp to -80dp over 2000 ms, and a repeat count of -1 makes it
        // loop until stopped.
        mValueAnimator = ObjectAnimator.ofFloat(moveLoading
                , "translationX"
                , new float[]{DensityUtil.dp2px(getActivity(), 145), DensityUtil.dp2px(getActivity(), -80)});
        mValueAnimator.setRepeatCount(-1);
        mValueAnimator.setDuration(2000);
        mValueAnimator.start();
        return loadingView;
    }

    private TextView tvNoWifiRefresh;

    @Override
    protected View getNetworkErrorView() {
        View noWifiView = View.inflate(getActivity(), R.layout.view_no_wifi, null);
        tvNoWifiRefresh = (TextView) noWifiView.findViewById(R.id.tv_no_wifi_refresh);
        tvNoWifiRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading view first, then runs loadDataRunnable on the handler
                // after 500 ms.
                onPageLoadingCompleted(BaseFragment.LoadCompleteType.LOADING);
                handler.postDelayed(loadDataRunnable, 500);
            }
        });
        return noWifiView;
    }

    private TextView tvKnow;

    @Override
    protected View getNoContentView() {
        View noContentView = View.inflate(getActivity(), R.layout.view_no_content, null);
        tvKnow = (TextView) noContentView.findViewById(R.id.tv_know);
        // The no-content view offers no reload; its button just closes the screen.
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return noContentView;
    }

    @Override
    public void onDestroy() {
        // Nothing is released here beyond what the base class does.
        super.onDestroy();
    }
}
