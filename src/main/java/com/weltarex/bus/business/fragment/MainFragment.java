/*
 * Shows one day's tasks for the logged-in user, either all tasks or only completed ones depending
 * on orderType, with previous-day, next-day and calendar navigation. initUi sets up the views and
 * starts FetchServerDateTask. Each date change updates currentDate and the calendar label, then
 * loadData sends a signed request and fills taskAdapter and taskList from the reply, or from
 * TaskListCache on error. ORDER_ALL may not go before today and ORDER_COMPLETE may not go after
 * it; the matching arrow and label are disabled and greyed at that bound. Tapping an item opens
 * its detail fragment, whose callback reloads the list.
 */
package com.weltarex.bus.business.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.adapter.TaskAdapter;
import com.weltarex.bus.business.activity.BaseFragmentActivity2;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.util.ClickFilter;
import com.weltarex.bus.business.framework.util.DateFormatUtil;
import com.weltarex.bus.business.framework.util.SpUtil;
import com.weltarex.bus.business.framework.view.refreshload.LoadMoreListener;
import com.weltarex.bus.business.framework.view.refreshload.RefreshLoadMoreListView;
import com.weltarex.bus.business.listener.ResultCallback;
import com.weltarex.bus.business.manager.TaskListCache;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.ConstactModel;
import com.weltarex.bus.business.model.TaskModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.DateParser;
import com.weltarex.bus.business.util.Md5Util;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment2 implements AdapterView.OnItemClickListener,
        LoadMoreListener {

    /**
     * Values of orderType, sent to the server as taskType. ORDER_ALL is also the default when no
     * argument is given, because Bundle.getInt returns 0 for a missing key.
     */
    public static final int ORDER_ALL = 0;
    public static final int ORDER_COMPLETE = 1;


    @BindView(R.id.ll_left)
    LinearLayout llLeftTitle;
    @BindView(R.id.ll_right)
    LinearLayout llRightTitle;
    @BindView(R.id.listview)
    RefreshLoadMoreListView mListView;
    @BindView(R.id.tv_calendar)
    TextView tvCalendar;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.tv_last_day)
    TextView tvLastDay;
    @BindView(R.id.iv_pre)
    ImageView ivPreDay;
    @BindView(R.id.iv_next)
    ImageView ivNextDay;
    @BindView(R.id.tv_next_day)
    TextView tvNextDay;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeftTitle;

    /**
     * Day whose tasks are shown. The day buttons, the calendar and FetchServerDateTask change it,
     * and loadData reads it to build the date parameter.
     */
    private Date currentDate = new Date();
    private TaskAdapter taskAdapter;
    private String dateString;
    /**
     * Reference day that bounds navigation. It starts as device time and may be replaced by the
     * server's date or reset when a calendar date is picked.
     */
    private Date today = new Date();
    private int orderType = ORDER_ALL;

    /**
     * Passes orderType through the fragment arguments so initUi can read it back. The value picks
     * the title, which arrow is locked and the taskType parameter.
     */
    public static MainFragment newInstance(int orderType) {
        MainFragment fragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);


        Bundle bundle = getArguments();
        if (bundle != null) {
            orderType = bundle.getInt("orderType");

        }
        // The all-tasks view hides the back button and shows the right title button, which opens
        // the completed view.
        if (orderType == ORDER_ALL) {
            tvTitle.setText("任务列表");
            llRightTitle.setVisibility(View.VISIBLE);
            llLeftTitle.setVisibility(View.GONE);

        } else {
            tvTitle.setText("已完成任务");
            llLeftTitle.setVisibility(View.VISIBLE);
        }

        ivLeftTitle.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        llRightTitle.setOnClickListener(this);
        llLeftTitle.setOnClickListener(this);
        tvCalendar.setOnClickListener(this);
        tvLastDay.setOnClickListener(this);
        tvNextDay.setOnClickListener(this);

        ivPreDay.setOnClickListener(this);
        ivNextDay.setOnClickListener(this);

        // Only the pull-from-start gesture is enabled, and it reaches onRefresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshLoadMoreListener(this);
        taskAdapter = new TaskAdapter(getContext(), new ArrayList<TaskModel.TaskModelItem>());
        mListView.setAdapter(taskAdapter);
        mListView.setOnItemClickListener(this);

        // The screen opens on today, which is already the bound. ORDER_ALL starts with going back
        // disabled, and ORDER_COMPLETE starts with going forward disabled.
        if (orderType == ORDER_ALL) {
            tvLastDay.setClickable(false);
            ivPreDay.setClickable(false);
            ivPreDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_pre_unclick));
            tvLastDay.setTextColor(getResources().getColor(R.color.text_unclick));
        } else {
            tvNextDay.setClickable(false);
            ivNextDay.setClickable(false);
            ivNextDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_next_unclick));
            tvNextDay.setTextColor(getResources().getColor(R.color.text_unclick));
        }
        // Date.getMonth is zero-based, so 1 is added: the fifth day of the third month has
        // getMonth 2 and is shown as 3月5日.
        tvCalendar.setText(currentDate.getMonth() + 1 + "月" + currentDate.getDate() + "日");
        // Runs off the UI thread to compare the device's day with a web server's day; see
        // FetchServerDateTask.
        new FetchServerDateTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserModel userModel = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
        if (userModel == null
                ||
                userModel.getData() == null
                ||
                userModel.getData().getMobile() == null
                ) {
            return;
        }
    }

    /**
     * Returns true when at least one of the GPS and network location providers is enabled.
     */
    public static final boolean isOpen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean isGpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean isNetWorkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGpsProvider || isNetWorkProvider) {
            return true;
        }
        return false;
    }

    /**
     * 打开系统定位设置页面
     *
     * @param context
     */
    public static final void openGPS(Context context) {
        // The context is cast to Activity, so callers must pass one. The settings screen's result
        // comes back under request code 0.
        Intent GPSIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity) context).startActivityForResult(GPSIntent, 0);
    }

    /**
     * Fetches the company contact phone and stores it in SpUtil under the key constact. It returns
     * without a request when no user data is present.
     */
    public void getConstact() {
        Map<String, String> params = new HashMap<>();
        UserModel user = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
        if (user == null || user.getData() == null) {
            return;
        }
        // The sign is MD5 applied twice to the companyId followed by a fixed suffix.
        String sign = Md5Util.md5(Md5Util.md5(user.getData().getCompanyId() + "YOUR_SIGN_SECRET"));
        params.put("companyId", user.getData().getCompanyId() + "");
        params.put("sign", sign);
        BusApi.getInstance().getContact(params, new RequestCallback<ConstactModel>() {
            @Override
            public void onSuccess(ConstactModel model) {
                if (!canUpdateUi()) {
                    return;
                }
                if (model == null) {
                    return;
                }
                // Stored only while the fragment can still update its UI and the model is
                // non-null. Errors are ignored.
                SpUtil.getInstance(BaseApplication.getAppInstance()).putString2("constact", model.getData().getContactPhone());
            }

            @Override
            public void onError(int errcode, String message) {
            }
        });
    }

    /**
     * List last put into the adapter. onItemClick indexes into it, so it has to stay in step with
     * taskAdapter.
     */
    List<TaskModel.TaskModelItem> taskList = new ArrayList<>();

    /**
     * Requests the task list for currentDate and orderType. Without user data it returns before
     * any request is built.
     */
    @Override
    protected void loadData() {
        Map<String, String> params = new HashMap<>();
        UserModel user = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
        if (user == null
                ||
                user.getData() == null
                ) {

            return;
        }
        dateString = DateFormatUtil.format(currentDate.getTime());
        params.put("userId", user.getData().getUserId() + "");
        params.put("date", dateString + "");
        params.put("taskType", orderType + "");
        params.put("companyId", user.getData().getCompanyId() + "");

        // The sign input joins userId, the date string, orderType and companyId in that order,
        // then a fixed suffix, and MD5 is applied twice. For example, userId 12, orderType 0 and
        // companyId 3 give "12" + date + "0" + "3" + suffix.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(user.getData().getUserId()).
                append(dateString).
                append(orderType).
                append(user.getData().getCompanyId()).
                append("YOUR_SIGN_SECRET");
        String sign = Md5Util.md5(Md5Util.md5(stringBuffer.toString()));
        params.put("sign", sign);

        BusApi.getTaskList(params, new RequestCallback<TaskModel>() {
            @Override
            public void onSuccess(TaskModel model) {

                // The reply may arrive after the fragment has left the screen, so these checks
                // come before any view is touched.
                if (!canUpdateUi()) {
                    return;
                }

                if (mListView == null) {
                    return;
                }
                // Stops the refresh indicator before the reply is examined, so it ends even when
                // the model is null or its code is not 1.
                mListView.onRefreshComplete(false);
                if (model == null) {
                    return;
                }
                // The adapter is cleared before the code check. A reply whose code is not 1
                // therefore leaves the list empty and shows the server's message.
                taskAdapter.clear();
                if (!canUpdateUi()) {
                    return;
                }
                if (model == null) {
                    return;
                }

                if (model.getCode() != 1) {
                    showToastShort(model.getMsg());
                    return;
                }
                // On code 1 the data replaces taskList and the adapter contents. It is also cached
                // so onError can show it later, and then the contact phone is refreshed.
                taskList = model.getData();
                taskAdapter.addItems(taskList);
                TaskListCache.getInstance(BaseApplication.getAppInstance()).setTaskList(model.getData());
                getConstact();
            }

            @Override
            public void onError(int errcode, String message) {
                // On failure the cached list from the last successful load is shown instead,
                // whatever date it was loaded for.
                taskList = TaskListCache.getInstance(BaseApplication.getAppInstance()).getTaskList();
                taskAdapter.clear();
                taskAdapter.addItems(taskList);
                if (mListView != null) {
                    mListView.onRefreshComplete(false);
                }
            }
        });
    }

    /**
     * Handles both day arrows and their labels, the calendar label and the two title buttons. Each
     * date change sets currentDate, calls loadData and then adjusts which navigation controls are
     * enabled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next:
            case R.id.tv_next_day:
                // In ORDER_ALL, moving forward always leaves an earlier day to return to, so the
                // previous-day controls are re-enabled.
                currentDate = DateParser.getNextDay(currentDate);
                loadData();
                if (orderType == ORDER_ALL) {
                    tvLastDay.setClickable(true);
                    ivPreDay.setClickable(true);
                    ivPreDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_pre));
                    tvLastDay.setTextColor(getResources().getColor(R.color.white));
                }
                tvCalendar.setText(currentDate.getMonth() + 1 + "月" + currentDate.getDate() + "日");
                // In ORDER_COMPLETE, reaching today or later locks next-day. The dates are
                // compared by year, then month, then day: the same year and month with day 10
                // against today's 10 matches the third branch, since 10 >= 10.
                if (orderType == ORDER_COMPLETE
                        && (currentDate.getYear() > today.getYear()
                        || (currentDate.getYear() == today.getYear() && currentDate.getMonth() > today.getMonth())
                        || (currentDate.getYear() == today.getYear() && currentDate.getMonth() == today.getMonth() && currentDate.getDate() >= today.getDate())
                        )) {
                    tvNextDay.setClickable(false);
                    ivNextDay.setClickable(false);
                    ivNextDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_next_unclick));
                    tvNextDay.setTextColor(getResources().getColor(R.color.text_unclick));
                }

                break;
            case R.id.iv_pre:
            case R.id.tv_last_day:
                currentDate = DateParser.getPreviousDay(currentDate);
                loadData();
                tvCalendar.setText(currentDate.getMonth() + 1 + "月" + currentDate.getDate() + "日");
                // The deprecated getters count years from 1900 and months from 0. Both sides use
                // the same getters, so the comparison still holds.
                int currentYear = currentDate.getYear();
                int todayYear = today.getYear();
                int currentMonth = currentDate.getMonth();
                int todayMonth = today.getMonth();
                int currentDay = currentDate.getDate();
                int todayDay = today.getDate();
                // In ORDER_ALL, reaching today or earlier locks previous-day, mirroring the
                // forward check.
                if (orderType == ORDER_ALL
                        && (
                        currentYear < todayYear
                                ||
                                (currentYear == todayYear && currentMonth < todayMonth)
                                ||
                                (currentYear == todayYear && currentMonth == todayMonth && currentDay <= todayDay)
                )
                        ) {
                    tvLastDay.setClickable(false);
                    ivPreDay.setClickable(false);
                    ivPreDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_pre_unclick));
                    tvLastDay.setTextColor(getResources().getColor(R.color.text_unclick));
                }
                // In ORDER_COMPLETE, going back from any day leaves a later day to return to, so
                // next-day is re-enabled.
                if (orderType == ORDER_COMPLETE) {
                    tvNextDay.setClickable(true);
                    ivNextDay.setClickable(true);
                    ivNextDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_next));
                    tvNextDay.setTextColor(getResources().getColor(R.color.white));
                }

                break;
            case R.id.tv_calendar:
                // The flag passed to CalendarFragment is true only for ORDER_COMPLETE.
                CalendarFragment calendarFragment;
                if (orderType == ORDER_ALL) {
                    calendarFragment = CalendarFragment.newInstance(false);
                } else {
                    calendarFragment = CalendarFragment.newInstance(true);
                }
                calendarFragment.setDateCheckListener(new CalendarFragment.DateCheckListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        currentDate = date;
                        tvCalendar.setText(currentDate.getMonth() + 1 + "月" + currentDate.getDate() + "日");
                        // today is reset to device time here, which replaces any server date that
                        // FetchServerDateTask stored.
                        today = new Date();
                        if (today.getYear() == currentDate.getYear()
                                &&
                                today.getMonth() == currentDate.getMonth()
                                &&
                                today.getDate() == currentDate.getDate()
                                ) {
                            // Picking today locks only the bounded side for this orderType.
                            // Picking any other day enables both directions.
                            if (orderType == ORDER_ALL) {
                                tvLastDay.setClickable(false);
                                ivPreDay.setClickable(false);
                                ivPreDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_pre_unclick));
                                tvLastDay.setTextColor(getResources().getColor(R.color.text_unclick));
                            }
                            if (orderType == ORDER_COMPLETE) {
                                tvNextDay.setClickable(false);
                                ivNextDay.setClickable(false);
                                ivNextDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_next_unclick));
                                tvNextDay.setTextColor(getResources().getColor(R.color.text_unclick));
                            }

                        } else {
                            tvNextDay.setClickable(true);
                            ivNextDay.setClickable(true);
                            tvNextDay.setTextColor(getResources().getColor(R.color.white));
                            ivNextDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_next));
                            tvLastDay.setTextColor(getResources().getColor(R.color.white));
                            tvLastDay.setClickable(true);
                            ivPreDay.setClickable(true);
                            ivPreDay.setImageDrawable(getResources().getDrawable(R.drawable.icon_pre));
                        }
                        // Reloads after the controls are set, using the newly picked currentDate.
                        loadData();
                    }
                });
                ((BaseFragmentActivity2) getActivity()).pushFragment(calendarFragment);
                break;
            // Back button, which initUi makes visible only in the completed view.
            case R.id.ll_left:
                finish();
                break;
            // Opens a new MainFragment in completed mode on top of this one.
            case R.id.ll_right:
                ((BaseFragmentActivity2) getActivity()).pushFragment(MainFragment.newInstance(ORDER_COMPLETE));
                break;
        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_main;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // ClickFilter decides whether this tap is allowed, and a rejected tap does nothing.
        if (!ClickFilter.getInstance().allowClick(view)) {
            return;
        }
        if (taskList == null || taskList.size() == 0) {
            return;
        }
        // List positions run one ahead of taskList indexes, so position 1 is taskList.get(0). This
        // check drops positions past the end, such as position 3 when there are two tasks.
        if (position - 1 >= taskList.size()) {
            return;
        }

        // Items with status code 4 show a toast instead of opening.
        if (taskList.get(position - 1).getStatusCode() == 4) {
            showToastShort("当前任务已改派");
            return;
        }

        TaskDetailForCustomLineFragment taskDetailForCustomLineFragment = TaskDetailForCustomLineFragment.newInstance(taskList.get(position - 1));
        // When the detail fragment reports a result, the list reloads for the current date.
        taskDetailForCustomLineFragment.setIDateChangeCallback(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                loadData();
            }
        });
        ((BaseFragmentActivity2) getActivity()).pushFragment(taskDetailForCustomLineFragment);
    }

    /**
     * A pull refresh reloads the same date.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onMore() {

    }

    /**
     * Reads the current day from a web server's HTTP Date header and adopts it when it differs
     * from the stored today. doInBackground runs the request off the UI thread, and onPostExecute
     * applies the result on the UI thread.
     */
    class FetchServerDateTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written in the background and read in onPostExecute; AsyncTask orders those two calls,
         * so the written value is seen.
         */
        private Date serverDate;

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchDate(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            updateDateText(aBoolean);
        }

        // Takes the current date from the HTTP Date header of a remote server
        protected Boolean fetchDate(Void... params) {
            try {
                // The URL comes from the server.date.url system property, with a built-in default.
                URL url = new URL(System.getProperty("server.date.url", "http://www.baidu.com"));
                URLConnection connection = url.openConnection();
                connection.connect();
                // getDate returns 0 when the response has no Date header, which gives false. Any
                // exception gives null. updateDateText acts only on TRUE.
                long time = connection.getDate();
                if (time == 0) {
                    return false;
                }
                serverDate = new Date(time);
                return true;
            } catch (Exception e) {
            }
            return null;

        }

        protected void updateDateText(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The views may already be unbound when the task finishes, so the method stops if
            // tvCalendar is null.
            if (tvCalendar == null || currentDate == null) {
                return;
            }
            // Acts only when the fetch succeeded and the server's day differs from today in year,
            // month or day.
            if (Boolean.TRUE.equals(aBoolean) && serverDate != null
                    && ((serverDate.getYear() != today.getYear()) || (serverDate.getDate() != today.getDate()) || (serverDate.getMonth() != today.getMonth()))) {
                // onToday is computed before today is replaced. A user viewing the old today
                // follows to the server's day and the list reloads, while a user on another day
                // stays there.
                boolean onToday = currentDate.getYear() == today.getYear()
                        && currentDate.getMonth() == today.getMonth()
                        && currentDate.getDate() == today.getDate();
                today = serverDate;
                if (onToday) {
                    currentDate = today;
                    loadData();
                }
            }
            // The label is rewritten in every case, including when the fetch failed.
            tvCalendar.setText(currentDate.getMonth() + 1 + "月" + currentDate.getDate() + "日");
        }


    }

}
