/*
 * Shows the passengers of one schedule in a pull-to-refresh list, with a passenger count, a
 * checked count and a button that opens the ticket check dialog. The schedule id is stored in the
 * arguments by newInstance and read back in initUi, and that same value then goes to the adapter,
 * the dialog and the request. loadData sends a signed request built from the current user and the
 * schedule. On success it replaces the list rows, hands the whole response to PassageListCache and
 * updates both counts. Pulling down calls onRefresh, which reruns loadData, while onMore does
 * nothing.
 */
package com.weltarex.bus.business.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.adapter.StationAdapter;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.view.refreshload.LoadMoreListener;
import com.weltarex.bus.business.framework.view.refreshload.RefreshLoadMoreListView;
import com.weltarex.bus.business.manager.CheckTicketDialog;
import com.weltarex.bus.business.manager.PassageListCache;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.PassageListModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.Md5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PassagerListFragment extends BaseFragment2 implements LoadMoreListener {

    @BindView(R.id.ll_left)
    LinearLayout llLeftTitle;
    @BindView(R.id.ll_right)
    LinearLayout llRightTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.listview)
    RefreshLoadMoreListView mListView;
    @BindView(R.id.tv_passager_count)
    TextView tvPassageConunt;
    @BindView(R.id.tv_checked_count)
    TextView tvCheckedCount;
    @BindView(R.id.tv_check_ticket)
    TextView tvCheckTicket;
    private StationAdapter passengerAdapter;
    /**
     * Holds 0 unless initUi found arguments, because it is only assigned from the bundle.
     */
    private int scheduleId;
    /**
     * The id is written under the "scheduleId" key, which initUi reads back; a fragment built with
     * the bare constructor keeps scheduleId at 0.
     */
    public static PassagerListFragment newInstance(int scheduleId) {
        PassagerListFragment fragment = new PassagerListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("scheduleId", scheduleId);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments scheduleId stays 0, and the adapter, the dialog and the request all
        // use that 0.
        if (bundle != null) {
            scheduleId = bundle.getInt("scheduleId");
        }
        llLeftTitle.setVisibility(View.VISIBLE);
        llLeftTitle.setOnClickListener(this);
        tvCheckTicket.setOnClickListener(this);
        ivLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        tvTitle.setText("乘客列表");

        // Only pull-down refresh is enabled here, which fits onMore being empty: the list is never
        // paged.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshLoadMoreListener(this);
        // The adapter starts empty and is filled only by a successful loadData.
        passengerAdapter = new StationAdapter(getActivity(), new ArrayList<>(), scheduleId);
        mListView.setAdapter(passengerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_ticket:
                // Opens the shared check-ticket dialog for this schedule.
                CheckTicketDialog.getInstance(getActivity()).showDialog(scheduleId, false);
                break;
            case R.id.ll_left:
                finish();
                break;
        }
    }

    @Override
    protected void loadData() {
        Map<String, String> maps = new HashMap<>();
        UserModel user = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
        // With no logged-in user data no request is sent and the list keeps its current rows.
        if (user == null || user.getData() == null) {
            return;
        }
        maps.put("userId", "" + user.getData().getUserId());
        maps.put("scheduleId", scheduleId + "");
        //UserId+ScheduleId+SALT md5两次
        maps.put("sign", Md5Util.md5(Md5Util.md5(new StringBuffer().append(user.getData().getUserId()).append(scheduleId).append("YOUR_SIGN_SALT").toString())));
        BusApi.getInstance().getPassengerList(maps, new RequestCallback<PassageListModel>() {
            @Override
            public void onSuccess(PassageListModel passageModel) {
                // The reply can arrive after the fragment's views are gone, so views are touched
                // only when canUpdateUi allows it.
                if (!canUpdateUi()) {
                    return;
                }
                // A reply without a station list only ends the refresh, and the rows shown before
                // stay in place.
                if (passageModel == null || passageModel.getData() == null || passageModel.getData().getStationList() == null) {
                    if (mListView != null) {
                        mListView.onRefreshComplete(false);
                    }
                    return;
                }
                if (mListView != null) {
                    // Any exception while filling the views is caught and ignored, so the steps
                    // after the failing one are skipped without notice.
                    try {
                        mListView.onRefreshComplete(false);
                        // Clearing first makes each refresh a full replacement rather than an
                        // append.
                        passengerAdapter.clear();
                        passengerAdapter.addItems(passageModel.getData().getStationList());
                        PassageListCache.getInstance(BaseApplication.getAppInstance()).setPassageList(passageModel);
                        tvPassageConunt.setText("乘客："+passageModel.getData().getPassengerCount());
                        tvCheckedCount.setText(""+passageModel.getData().getCheckedCount());
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(int code, String exception) {
                // Every failure shows the same no-network message, whatever the code.
                showToastShort(R.string.no_net_work);
                if (mListView != null) {
                    try {
                        mListView.onRefreshComplete(false);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_passager_list;
    }

    @Override
    public void onRefresh() {
        // A pull-down gives a full reload with the same schedule and user.
        loadData();
    }

    @Override
    public void onMore() {

    }
}
