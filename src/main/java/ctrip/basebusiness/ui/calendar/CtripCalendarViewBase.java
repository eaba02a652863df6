/*
 * Shows a vertically scrolling month-by-month calendar as a Fragment: each month becomes one title
 * row followed by one row per seven days, fed to a ListView by the inner CalendarWeeksAdapter.
 * onCreateView first reads the CtripCalendarModel from the arguments through prepareData. It then
 * builds the day grid through loadData, either right away or, when the jump-first flag is set,
 * only after the loading layout reports success, and then wires the adapter, the pinned month
 * title, the holiday banner and the tip text. The adapter maps flat list positions to a month and
 * a row using the mMonthStartPositions offsets, and the scroll helpers use the same offsets to
 * turn a Calendar into a list position. Taps on week rows reach onDateSelected, and scrolling
 * reports the first and last visible available days to onVisiableDateChange; both, like setValue,
 * initView and onScrollCalendar, are hooks for subclasses to override.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.MonthDisplayHelper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.base.business.res.R;
import ctrip.basebusiness.ui.calendar.CalendarDataManager.CalendarDay;
import ctrip.basebusiness.ui.loadinglayout.CtripLoadingLayout;
import ctrip.basebusiness.ui.loadinglayout.LoadingCallback;
import ctrip.basebusiness.ui.scroll.CycleScrollView;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历基类
 * 使用前，记得设置CtripCalendarModel
 */
public class CtripCalendarViewBase extends Fragment {

    /**
     * Selection callbacks set through the setters below; this class only stores them, so firing
     * them is up to subclasses.
     */
    protected CalendarSingleSelectListener calendarSingleSelectListener = null;
    protected CalendarDoubleSelectListener calendarDoubleSelectListener = null;
    protected CalendarIntervalSelectListener calendarIntervalSelectListener = null;

    /**
     * Row types: MONTHTITLE (0) and DAYSNUMBER (1) are also returned as the adapter's item view
     * types, so they must stay below getViewTypeCount(), which is 2.
     */
    protected final static int DAYSNUMBER = 1;
    protected final static int MONTHTITLE = 0;
    protected final static int WEEKTITLE = 2;
    protected final static int DAYS_PER_WEEK = 7;
    /**
     * These bitmaps are only held here behind protected getters and setters for subclasses;
     * nothing in this class draws them.
     */
    private Bitmap mSelectBitmap;
    private Bitmap mDuringBitmap;
    private Bitmap mNormalBitmap;
    private Bitmap mSelectBackBitmap;
    private Bitmap mWorkBitmap;
    private Bitmap mRestBitmap;

    protected CtripTitleView mTitleView;
    protected CalendarWeeksAdapter weeksAdapter;

    /**
     * Week row that last received a touch in the adapter's onTouch, set on every event before any
     * gesture filtering.
     */
    protected View currenTouchView;

    /**
     * Passed into every CtripWeekViewBase created by getCtripWeekView.
     */
    protected boolean mIsDefaultDisable;// 是否默认禁用

    /**
     * Copied from the model in prepareData; initHolidayBar filters the holiday banner against
     * them.
     */
    protected Calendar mMinDate = null, mMaxDate = null;
    protected boolean bIsLeft = true;
    /**
     * Upper bound on months shown: setWeekData keeps at most this many months of allDates.
     */
    protected int nTotalMonth = 12;
    /**
     * When true, onCreateView skips loadData and the grid stays empty until
     * mPartLoadingCallback.onSuccess fills it.
     */
    protected boolean bIsJumpFirst = false;

    /**
     * Copied from the model in prepareData; mShowHolidayBar gates initHolidayBar, the other two
     * are only stored here.
     */
    public boolean mShowVacationIcon = true;
    public boolean mShowHolidayBar = false;
    public boolean mIsShowToday = true;

    protected CtripCalendarTheme mCalendarTheme;

    /**
     * One inner list per month of CalendarDay cells, seven per row; loadData fills it once and the
     * adapter reads it or a subList view of it.
     */
    protected ArrayList<ArrayList<CalendarDay>> allDates = new ArrayList<ArrayList<CalendarDay>>();
    protected LinearLayout mContent, mTopContainer;
    protected TextView mTipTextView;
    private ListView mCalendarListView;
    private TextView mMonthTitleView;
    protected LinearLayout mHolidayContainer;
    protected CycleScrollView mHolidayLayout;
    /**
     * Duration in ms for scrollToDay's smooth scroll; -1, or any value not above 0, keeps the
     * platform's default duration.
     */
    private int mScrollDuration = -1;
    /**
     * Height of the pinned month title overlay; onScroll compares the first row's bottom against
     * it to push the title up.
     */
    private int mMonthTitleHeight = DeviceUtil.getPixelFromDip(30.0F);
    /**
     * 上一个列表显示的item，
     */
    private int mLastFirstVisiblePosition = -1;
    /**
     * A value of 1 selects the white title bar layout in createTitleView and any other value the
     * blue one; it is forced to 1 when the calendar is opened as a view.
     */
    protected int mTitleBarColor;//标题栏颜色
    private String mBizType;

    /**
     * Its callback, mPartLoadingCallback, is the only path that loads data when the jump-first
     * flag is set.
     */
    protected CtripLoadingLayout mPartProcessLayout;
    private View mCalendarTitleView;
    /**
     * 是否作为一个view打开日历
     */
    private boolean mIsOpenViewCalendar = false;

    /**
     * onSuccess builds the data and hands the month list to the adapter; since loadData returns
     * early once allDates is non-empty, repeated successes only re-notify the adapter.
     */
    private LoadingCallback mPartLoadingCallback = new LoadingCallback() {

        @Override
        public void onSuccess(String requestTag, ResponseModel responseModel, boolean isCacheData) {
            loadData();
            if (weeksAdapter != null) {
                weeksAdapter.setWeekData(allDates, nTotalMonth);
                weeksAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFail(String requestTag, ResponseModel responseModel, boolean isCacheData) {
            CommonUtil.showToast("服务失败");
        }

        @Override
        public void onCancel(String requestTag, ResponseModel responseModel) {
        }
    };

    /**
     * Main-thread handler used to delay the holiday highlight after a banner tap.
     */
    private Handler mHandler = new Handler();
    /**
     * Pop view of the last tapped day; onTouch stores on it, as its tag, an int[2] holding the
     * cell's left edge within the row and the row's screen y.
     */
    private View mSelectDayPopView;

    /**
     * prepareData must run first: createTitleView reads mTitleBarColor, and the week title and
     * week rows need mCalendarTheme. The init calls after inflation also depend on their order,
     * since initScrollListener asks the adapter built by initWeekApapter for the first month
     * title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prepareData();
        mContent = (LinearLayout) inflater.inflate(
                R.layout.common_calendar_layout_v2, null);
        mCalendarTitleView = mContent.findViewById(R.id.view_calendar_title);
        // setOpenViewCalendar must be called before this runs; it overrides the model's bar color
        // with white (1).
        if (mIsOpenViewCalendar) {
            mCalendarTitleView.setVisibility(View.VISIBLE);
            mTitleBarColor = 1;//白色
        } else {
            mCalendarTitleView.setVisibility(View.GONE);
        }
        // Tapping this title view finishes the whole hosting activity, not only this fragment.
        mCalendarTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        FrameLayout tilteHolderLayout = (FrameLayout) mContent.findViewById(R.id.calendar_title_holder);
        mTitleView = createTitleView();
        tilteHolderLayout.addView(mTitleView);

        mTopContainer = (LinearLayout) mContent.findViewById(R.id.calendar_tips_id);
        mTipTextView = (TextView) mContent.findViewById(R.id.calendar_tip_tv);
        mCalendarListView = (ListView) mContent.findViewById(R.id.calendar_list);
        mMonthTitleView = (TextView) mContent.findViewById(R.id.calendar_month_title);
        mPartProcessLayout = (CtripLoadingLayout) mContent.findViewById(R.id.calendar_partlayout);
        mPartProcessLayout.setCallBackListener(mPartLoadingCallback);
        mHolidayContainer = (LinearLayout) mContent.findViewById(R.id.holiday_container);

        CtripWeekTitleView week_title = (CtripWeekTitleView) mContent.findViewById(R.id.calendar_week_title_view);
        week_title.setTheme(mCalendarTheme);//主题

        mHolidayLayout = (CycleScrollView) mContent.findViewById(R.id.calendar_holiday);

        // Without jump-first the loading overlay is removed and the grid is built now, so the
        // adapter below starts with data.
        if (!bIsJumpFirst) {
            mPartProcessLayout.removeProcess();
            loadData();
        }

        initWeekApapter();
        initScrollListener();
        initView();
        initHolidayBar();
        initToday();

        return mContent;
    }

    private CtripTitleView createTitleView() {
        CtripTitleView titleView;
        // Example: a model color of 0 inflates the blue bar; 1 inflates the white bar, which gets
        // the rounded background only when opened as a view and otherwise gets
        // setTitleBtnVisibleIfNull(false).
        if (mTitleBarColor != 1) {//蓝色
            titleView = (CtripTitleView) LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_blue_titlebar, null);
        } else {//白色
            titleView = (CtripTitleView) LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_white_titlebar, null);
            if (mIsOpenViewCalendar) {
                titleView.setBackground(getResources().getDrawable(R.drawable.common_calendar_title_bg));//增加圆角背景
            } else {
                titleView.setTitleBtnVisibleIfNull(false);
            }
        }
        return titleView;
    }

    private void initScrollListener() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMonthTitleView.getLayoutParams();
        CalendarUtil.getStatusBarHeight();
        DeviceUtil.getPixelFromDip(4);
        // The overlay gets a fixed height equal to mMonthTitleHeight so the push-up offset
        // computed in onScroll matches its real size.
        lp.height = mMonthTitleHeight;
        mMonthTitleView.requestLayout();

        // Seeds the overlay with the title of position 0, which is the first month's title row
        // whenever any month exists.
        String firstMonth = weeksAdapter.getMonthTitle(0);
        if (!TextUtils.isEmpty(firstMonth)) {
            mMonthTitleView.setText(firstMonth);
        }

        mCalendarListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onScrollCalendar();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //月标题 处理 ..........................................
                int nextMonthPosition = weeksAdapter.getNextMonthStart(firstVisibleItem);
                // Only when the first visible row changes: the overlay takes the title of the
                // month containing that row and its push-up offset is reset to 0.
                if (mLastFirstVisiblePosition != firstVisibleItem) {
                    //当前第一个显示item所在月
                    int firstVisibleMonthPosition = weeksAdapter.getMonthStartAtOrBefore(firstVisibleItem);
                    String firstVisbleMonthTitle = weeksAdapter.getMonthTitle(firstVisibleMonthPosition);
                    mMonthTitleView.setTranslationY(0);//默认显示在顶部
                    if (!TextUtils.isEmpty(firstVisbleMonthTitle)) {
                        mMonthTitleView.setText(firstVisbleMonthTitle);
                    }
                }
                // When the next row is a month title, the overlay slides up with the first row's
                // bottom. Example: a title height of 90px and a first-row bottom at 60px give
                // translationY -30, so the overlay rises as the next month's title arrives; once
                // that title becomes first, the block above resets it.
                if (nextMonthPosition == firstVisibleItem + 1) {
                    View firstChildView = view.getChildAt(0);
                    if (firstChildView != null) {
                        int bottom = firstChildView.getBottom();
                        if (bottom < mMonthTitleHeight) {//偏移量
                            float offset = bottom - mMonthTitleHeight;
                            mMonthTitleView.setTranslationY(offset);
                        } else {
                            mMonthTitleView.setTranslationY(0);
                        }
                    }
                }
                // Recorded so the next onScroll with the same first item skips the title update;
                // the visible-date check below still runs on every scroll callback.
                mLastFirstVisiblePosition = firstVisibleItem;
                notifyVisibleDateChange();
            }
        });
    }

    /**
     * 日期变更通知
     */
    private Calendar mVisibleStartDate = null;
    /**
     * Last pair sent to onVisiableDateChange; compared on each scroll so the hook fires only when
     * the visible range changes.
     */
    private Calendar mVisibleEndDate = null;

    /**
     * Finds the first and last visible rows that are week views, skipping month titles and the
     * footer, then takes the first available day of the first such row and the last available day
     * of the last one. Example: rows 3 to 9 visible, with row 7 a title, give first 3 and last 9.
     */
    private void notifyVisibleDateChange() {
        try {
            Integer first = null;
            Integer last = null;
            Calendar visibleStartDate = null;
            Calendar visibleEndDate = null;
            for (int i = mCalendarListView.getFirstVisiblePosition(); i <= mCalendarListView.getLastVisiblePosition(); i++) {
                // Child indexes count from the first visible position, so the adapter position is
                // shifted by it.
                View view = mCalendarListView.getChildAt(i - mCalendarListView.getFirstVisiblePosition());
                if (view != null && view instanceof CtripWeekViewBase) {
                    if (first == null) {
                        first = i;
                    }
                    last = i;
                }
            }
            if (first != null && last != null) {
                ArrayList<CalendarDay> firstDays = new ArrayList<>();
                weeksAdapter.fillDaysForPosition(first, firstDays);
                ArrayList<CalendarDay> lastDays = new ArrayList<>();
                weeksAdapter.fillDaysForPosition(last, lastDays);

                // The start is the earliest available day in the first week row.
                for (int i = 0; i < firstDays.size(); i++) {
                    CalendarDay day = firstDays.get(i);
                    if (day.isAvailable()) {
                        visibleStartDate = day.getDate();
                        break;
                    }
                }

                // No break here, so the end keeps being overwritten and ends as the latest
                // available day in the last week row.
                for (int i = 0; i < lastDays.size(); i++) {
                    CalendarDay day = lastDays.get(i);
                    if (day.isAvailable()) {
                        visibleEndDate = day.getDate();
                    }
                }
            }

            if (!CalendarUtil.isSameDate(visibleStartDate, mVisibleStartDate) || !CalendarUtil.isSameDate(visibleEndDate, mVisibleEndDate)) {
                // A range with no available day at all, both ends null, is never reported and does
                // not replace the stored pair.
                if (visibleStartDate != null || visibleEndDate != null) {
                    mVisibleStartDate = visibleStartDate;
                    mVisibleEndDate = visibleEndDate;
                    onVisiableDateChange(visibleStartDate, visibleEndDate);
                }
            }
        } catch (Exception e) {
            // Any failure while reading rows is logged and swallowed, so a scroll callback does
            // not throw from here.
            e.printStackTrace();
            LogUtil.e("visibility_Date  erro");
        }
    }

    /**
     * Shows the model's tip message and color in the tip bar; a null model leaves the tip view as
     * inflated.
     */
    public void initToday() {
        CtripCalendarModel mModel = (CtripCalendarModel) getArguments().getSerializable("key_CtripCalendarModel");
        if (mModel != null) {
            Calendar today = mModel.getCurrentDate();
            String tips = mModel.getTipsMessage();
            int tipsColor = mModel.getTipsMessageColor();
            setTipText(tips, tipsColor);

        }

    }

    /**
     * 单日期的点
     *
     * @param calendarSingleSelectListener
     */
    public void setCalendarSingleSelectListener(CalendarSingleSelectListener calendarSingleSelectListener) {
        // Logs a trace event tagged with the business type and choosetype single each time a
        // listener is set, then stores the listener.
        Map<String, String> params = new HashMap<String, String>();
        params.put("biztype", mBizType);
        params.put("choosetype", "single");
        LogUtil.logTrace("o_calendar_page_choose", params);
        this.calendarSingleSelectListener = calendarSingleSelectListener;
    }


    public void setCalendarDoubleSelectListener(CalendarDoubleSelectListener calendarDoubleSelectListener) {
        this.calendarDoubleSelectListener = calendarDoubleSelectListener;
    }

    public void setCalendarIntervalSelectListener(
            CalendarIntervalSelectListener calendarIntervalSelectListener) {
        this.calendarIntervalSelectListener = calendarIntervalSelectListener;
    }

    protected boolean isbIsLeft() {
        return bIsLeft;
    }

    protected void setbIsLeft(boolean bIsLeft) {
        this.bIsLeft = bIsLeft;
    }

    protected Bitmap getSelectBitmap() {
        return mSelectBitmap;
    }

    protected void setSelectBitmap(Bitmap mSelectBitmap) {
        this.mSelectBitmap = mSelectBitmap;
    }

    protected Bitmap getDuringBitmap() {
        return mDuringBitmap;
    }

    protected void setDuringBitmap(Bitmap mDuringBitmap) {
        this.mDuringBitmap = mDuringBitmap;
    }

    protected Bitmap getNormalBitmap() {
        return mNormalBitmap;
    }

    protected void setNormalBitmap(Bitmap mNormalBitmap) {
        this.mNormalBitmap = mNormalBitmap;
    }

    protected Bitmap getSelectBackBitmap() {
        return mSelectBackBitmap;
    }

    protected void setSelectBackBitmap(Bitmap mSelectBackBitmap) {
        this.mSelectBackBitmap = mSelectBackBitmap;
    }

    protected Bitmap getWorkBitmap() {
        return mWorkBitmap;
    }

    protected void setWorkBitmap(Bitmap mWorkBitmap) {
        this.mWorkBitmap = mWorkBitmap;
    }

    protected Bitmap getRestBitmap() {
        return mRestBitmap;
    }

    protected void setRestBitmap(Bitmap mRestBitmap) {
        this.mRestBitmap = mRestBitmap;
    }

    /**
     * 选中日期回调
     *
     * @param day
     */
    protected void onDateSelected(CalendarDay day) {

        // The base behavior only redraws the visible week rows; subclasses override this to record
        // the selection.
        LogUtil.d("base--setSelectedDay");
        refreshListView();

    }

    /**
     * Long-press variant with the same base redraw; nothing in this class calls it.
     */
    protected void onDateSelectedLong(CalendarDay day) {
        refreshListView();
    }


    /**
     * 刷新屏幕数据
     */
    public void refreshListView() {
        // Invalidates only the week rows currently attached to the list, so they redraw from their
        // own state without rebinding; rows off screen pick up changes when getView binds them
        // again.
        for (int i = 0; i < mCalendarListView.getChildCount(); i++) {
            View view = mCalendarListView.getChildAt(i);
            if (view instanceof CtripWeekViewBase) {
                view.invalidate();
            }
        }
    }

    /**
     * Hook called on every scroll state change; empty here.
     */
    protected void onScrollCalendar() {

    }

    /**
     * Builds a new week row for the adapter; returns null once the fragment is detached, and
     * throws if the model gave no theme.
     */
    protected CtripWeekViewBase getCtripWeekView() {
        if (getActivity() != null) {
            if (mCalendarTheme == null) {
                throw new NullPointerException("calendar theme can not be null");
            }
            return new CtripWeekViewBase(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable);
        }
        return null;
    }

    /**
     * 准备数据
     */
    protected void prepareData() {
        // Reads the arguments bundle; key_CtripCalendarModel must be present, since its fields are
        // read below without a null check.
        bIsJumpFirst = getArguments().getBoolean("key_calendar_jumpfirst");
        CtripCalendarModel mModel = (CtripCalendarModel) getArguments().getSerializable("key_CtripCalendarModel");
        mShowVacationIcon = mModel.getShowVacationIcon();
        mShowHolidayBar = mModel.getShowHolidayBar();
        mIsShowToday = mModel.getShowToday();
        mCalendarTheme = mModel.getCalendarTheme();
        mTitleBarColor = mModel.getTitleBarColor();
        mBizType = mModel.getBizType();
        mIsShowFourLines = mModel.getIsShowFourLines();
        mIsDefaultDisable = mModel.getIsDefaultDisable();
        mMinDate = mModel.getmMinDate();
        mMaxDate = mModel.getmMaxDate();
    }

    /**
     * Only logs when the hosting activity is finishing; no state is saved.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity().isFinishing()) {
            LogUtil.e("calendar_test", "isFinishing");
        }
    }

    /**
     * 日历底部信息
     *
     * @param tipText
     */
    public void setTipText(String tipText) {
        // Defaults the tip color to a mid gray (#666666).
        setTipText(tipText, Color.parseColor("#666666"));
    }

    /**
     * A null or empty tip hides the tip view; otherwise it is shown with the given text and color.
     */
    public void setTipText(String tipText, int textColor) {
        if (StringUtil.emptyOrNull(tipText)) {
            mTipTextView.setVisibility(View.GONE);
        } else {
            mTipTextView.setVisibility(View.VISIBLE);
            mTipTextView.setText(tipText);
            mTipTextView.setTextColor(textColor);
        }
    }


    /**
     * 初始化假期
     */

    private void initHolidayBar() {
        // The holiday banner appears only when the model enables it and the container exists in
        // the layout.
        if (null == mHolidayContainer || !mShowHolidayBar) {
            return;
        }
        final ArrayList<CalendarDay> holidays = new ArrayList<>();

        List<CalendarDay> allHolidayDays = CalendarDataManager.getInstance().getHolidays();
        if (allHolidayDays.size() <= 0) {
            mHolidayContainer.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < allHolidayDays.size(); i++) {
            CalendarDay day = allHolidayDays.get(i);
            // Keeps holidays from mMinDate, same day included, through mMaxDate. Calendar.before
            // and Calendar.after return false for null, so a null bound excludes nothing on that
            // side, and the short-circuit skips isSameDate then.
            if ((day.getDate().before(mMinDate) && !CalendarUtil.isSameDate(day.getDate(), mMinDate)) || day.getDate().after(mMaxDate)) {
                continue;
            }
            holidays.add(day);
        }
        if (holidays.size() <= 0) {
            mHolidayContainer.setVisibility(View.GONE);
            return;
        }
        mHolidayContainer.setVisibility(View.VISIBLE);
        // A banner tap jumps the list to the holiday's month, then after 300 ms, giving the list
        // time to lay out the new rows, highlights the matching day.
        mHolidayLayout.setOnItemClickListener(new CycleScrollView.OnItemClickListener() {
            @Override
            public boolean onItemClick(final int position) {
                scrollTo(holidays.get(position).getDate());///滚动到该日期位置

                //绘制红线
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateDateViews(holidays.get(position).getDate());
                    }
                }, 300L);
                return true;
            }
        });

        // The adapter instance is not kept here; it receives the filtered holidays and the banner
        // view directly.
        new HolidayBannerAdapter(holidays, mHolidayLayout, getActivity());
    }


    /**
     * 移动到指定日期并且绘制红线框
     *
     * @param date
     */
    private void animateDateViews(Calendar date) {
        // Only visible week rows are searched; Calendar.equals compares the exact instant and
        // calendar settings, so the date must match a cell's Calendar exactly, not just by day.
        if (date == null) {
            return;
        }
        for (int i = 0; i < mCalendarListView.getChildCount(); i++) {
            View child = mCalendarListView.getChildAt(i);
            if (child instanceof CtripWeekViewBase) {
                CtripWeekViewBase weekViewBase = (CtripWeekViewBase) child;
                ArrayList<CalendarDay> dayNumbers = weekViewBase.getmDayNumbers();
                for (CalendarDay item : dayNumbers) {
                    if (item.isAvailable()) {
                        if (item.getDate().equals(date)) {
                            weekViewBase.animateDate(date);
                        }
                    }
                }

            }
        }
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        // Loads at most once: a detached fragment or an already filled allDates returns
        // immediately.
        if (getActivity() == null || allDates.size() != 0) {
            return;
        }
        Calendar max = null, min = null, selectDate = null;
        CtripCalendarModel model = (CtripCalendarModel) getArguments().getSerializable("key_CtripCalendarModel");
        if (model != null) {
            min = model.getmMinDate();
            max = model.getmMaxDate();
            selectDate = model.getCurrentDate();
        }

        // The data manager is a singleton; its current date becomes the model's date or, if
        // absent, the current time, and buildAllDates then starts from the model's minimum date,
        // which is null when there is no model.
        CalendarDataManager.getInstance().setCurrentDate(selectDate == null ? CtripTime.getCurrentCalendar() : selectDate);
        allDates = CalendarDataManager.getInstance().buildAllDates(min);

    }

    /**
     * 初始化列表adapter，并添加底部占位view
     */
    protected void initWeekApapter() {
        // With this observer, every notifyDataSetChanged also requests a list layout.
        weeksAdapter = new CalendarWeeksAdapter(getActivity(), allDates, nTotalMonth, mIsShowFourLines);
        weeksAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mCalendarListView.requestLayout();
            }
        });
        // A zero-height footer is added once, before setAdapter, so the list's adapter is a
        // HeaderViewListAdapter wrapping this one; scrollTo, scrollToDay and scrollToDateAtTop
        // rely on that cast.
        if (mCalendarListView.getFooterViewsCount() < 1) {
            View footerView = new View(getActivity());
            footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
            footerView.setBackgroundColor(getResources().getColor(R.color.calendar_main_bg));
            mCalendarListView.addFooterView(footerView);
        }
        mCalendarListView.setAdapter(weeksAdapter);
    }

    /**
     * 表格adapter
     */
    protected class CalendarWeeksAdapter extends BaseAdapter implements
            View.OnTouchListener {
        /**
         * View holder cached in a month title row's tag.
         */
        class MonthTitleHolder {
            TextView titleView;
        }

        /**
         * Total rows: for each month, one title row plus size/7 week rows.
         */
        private int mItemCount;
        // mMonthStartPositions keeps track of where, in the set of view items, each months' data starts.
        private int[] mMonthStartPositions;
        /**
         * May be a subList view of the list passed in, so it follows changes to that list.
         */
        private List<ArrayList<CalendarDay>> mWeekData = new ArrayList<ArrayList<CalendarDay>>();

        private boolean mIsFourLines;
        private GestureDetector mGestureDetector;
        public CalendarPopup mDatePopup;
        /**
         * First week row ever produced by getView, kept for its row height in scrollToDateAtTop.
         */
        private CtripWeekViewBase mFirstWeekView;

        /**
         * totalYear is a month count (nTotalMonth), passed straight to setWeekData.
         */
        public CalendarWeeksAdapter(Context context, ArrayList<ArrayList<CalendarDay>> data, int totalYear, boolean isFourLines) {
            mGestureDetector = new GestureDetector(context, new WeekGestureListener());
            setWeekData(data, totalYear);
            mIsFourLines = isFourLines;
        }

        /**
         * Example: months of 42, 35 and 42 cells give mMonthStartPositions [0, 7, 13] and
         * mItemCount 20; data holding at least nYear months is cut to its first nYear.
         */
        private void setWeekData(ArrayList<ArrayList<CalendarDay>> data, int nYear) {
            if (data != null && data.size() >= nYear) {
                mWeekData = data.subList(0, nYear);
            } else {
                mWeekData = data;
            }

            mItemCount = 0;
            mMonthStartPositions = new int[mWeekData.size()];
            for (int i = 0; i < mWeekData.size(); i++) {
                mMonthStartPositions[i] = mItemCount;
                mItemCount += mWeekData.get(i).size() / 7 + 1;
            }
        }

        public List<ArrayList<CalendarDay>> getWeekData() {
            return mWeekData;
        }

        public int[] getMonthStartPositions() {
            return mMonthStartPositions;
        }

        @Override
        public int getCount() {
            return mItemCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types keep title rows and week rows in separate recycle pools, so a convertView
         * always matches the row type it is reused for.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getPositionType(position);
        }

        /**
         * Each call rebuilds the row's seven days; title rows return early and never get the touch
         * listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //根据position 获取月标题或周日期列表
            ArrayList<CalendarDay> rowDays = new ArrayList<CalendarDay>();
            int type = fillDaysForPosition(position, rowDays);
            String monthTitle = getMonthTitle(position);
            LogUtil.d("zhiji_calendar", "type = " + type + "  month = " + monthTitle + "  position = " + position);
            CtripWeekViewBase view = null;
            if (type == MONTHTITLE) {
                MonthTitleHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_calendar_month_title_layout, null);
                    holder = new MonthTitleHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.calendar_month_title);
                    convertView.setTag(holder);
                } else {
                    holder = (MonthTitleHolder) convertView.getTag();
                }
                holder.titleView.setText(monthTitle);
                return convertView;
            } else {
                if (convertView == null) {
                    // New week rows get a back reference to this fragment; recycled ones already
                    // hold it.
                    convertView = getCtripWeekView();
                    ((CtripWeekViewBase) convertView).setCalendarViewBase(CtripCalendarViewBase.this);
                }
                view = (CtripWeekViewBase) convertView;
                // setValue lets subclasses configure the row before init binds its position, days,
                // type and title.
                setValue(view);
                view.init(position, rowDays, type, monthTitle);
            }

            view.setOnTouchListener(this);
            view.setClickable(true);

            //记录第一个WeekView
            if (mFirstWeekView == null) {
                // Only the first week row ever bound is kept.
                mFirstWeekView = view;
            }

            return view;
        }

        public CtripWeekViewBase getFirstWeekView() {
            return mFirstWeekView;
        }

        /**
         * 所有月份
         *
         * @param position 相对于整个可滑动view的position
         * @return 返回下一个月position，position-》nextMonth
         * 例如 两个月份 0,1,-》2
         */
        private int getNextMonthStart(int position) {
            //第几个月
            if (mMonthStartPositions.length == 1) {
                return 0;
            } else {
                // Scans month starts from the second-to-last down and returns the start after the
                // nearest one strictly below position. Example with [0, 7, 13]: position 6 gives
                // 7, 9 gives 13, 7 gives 7 and 0 gives 0. onScroll treats a result equal to
                // position + 1 as a month title coming next.
                for (int i = mMonthStartPositions.length - 2; i >= 0; i--) {
                    if (position > mMonthStartPositions[i]) {
                        return mMonthStartPositions[i + 1];
                    }
                }
            }
            return 0;
        }

        /**
         * 返回当前position 之前最近一个月的position,包含自己
         * 例如 两个月份 0,1,-》1
         *
         * @param position
         * @return
         */
        private int getMonthStartAtOrBefore(int position) {
            // Largest month start not above position; with [0, 7, 13], position 9 gives 7 and 13
            // gives 13.
            for (int i = mMonthStartPositions.length - 1; i >= 0; i--) {
                if (position >= mMonthStartPositions[i]) {
                    return mMonthStartPositions[i];
                }
            }
            return 0;
        }

        //当前列表位置的月标题
        private String getMonthTitle(int position) {
            int i;
            int month = 0;
            // Same position-to-month walk as getPositionType and fillDaysForPosition: the first
            // start above position picks the month before it, a position at or past the last start
            // picks the last month, and position becomes the row offset inside that month. With
            // [0, 7, 13]: 9 gives month 1 offset 2, 15 gives month 2 offset 2.
            for (i = 0; i < mMonthStartPositions.length; i++) {
                if (position < mMonthStartPositions[i]) {
                    int temp_i = i - 1;
                    month = temp_i < 0 ? 0 : temp_i;
                    if (temp_i >= 0) {
                        position -= mMonthStartPositions[temp_i];
                    }
                    break;
                } else if (position < mMonthStartPositions[mMonthStartPositions.length - 1]) {
                    continue;
                } else {
                    int temp_i = mMonthStartPositions.length - 1;
                    month = temp_i < 0 ? 0 : temp_i;
                    if (temp_i >= 0) {
                        position -= mMonthStartPositions[temp_i];
                    }
                    break;
                }
            }
            // Reached only when there are no months; the row is then treated as offset 0.
            if (i == mMonthStartPositions.length) {
                position = 0;
            }

            //第一行是否是月标题，例如2017，10月
            if (position == 0 && month < mWeekData.size() && this.mWeekData.get(month).size() > 7) {
                // Built from the cell at index 7, the first day of the month's second row; a
                // Calendar.MONTH of 9 gives a title ending in 10月. Non-title rows, and months with
                // 7 or fewer cells, get an empty title.
                return mWeekData.get(month).get(7).getDate().get(Calendar.YEAR) + "年" + (mWeekData.get(month).get(7).getDate().get(Calendar.MONTH) + 1) + "月";
            } else {
                return "";
            }
        }

        /**
         * 返回当前行view类型
         * 0 表示月标题，1表示周
         *
         * @param position
         * @return
         */
        private int getPositionType(int position) {
            // Returns MONTHTITLE only when the row offset inside its month is 0, using the same
            // walk as getMonthTitle.
            int type = DAYSNUMBER;
            int i;
            for (i = 0; i < mMonthStartPositions.length; i++) {
                if (position < mMonthStartPositions[i]) {
                    int temp_i = i - 1;
                    if (temp_i >= 0) {
                        position -= mMonthStartPositions[temp_i];
                    }
                    break;
                } else if (position < mMonthStartPositions[mMonthStartPositions.length - 1]) {
                    continue;
                } else {
                    int temp_i = mMonthStartPositions.length - 1;
                    if (temp_i >= 0) {
                        position -= mMonthStartPositions[temp_i];
                    }
                    break;
                }
            }
            if (i == mMonthStartPositions.length) {
                position = 0;
            }
            if (position == 0) {
                type = MONTHTITLE;
            }
            return type;
        }

        /**
         * 获取月标题或者周日期列表
         *
         * @param position
         * @param outRowDays
         * @return 0 月标题，1年份周日期
         */
        private int fillDaysForPosition(int position, ArrayList<CalendarDay> outRowDays) {
            // Returns the row type and, for week rows only, appends that row's seven days to
            // outRowDays; title rows leave the list untouched.
            int monthStartPosition = 0;
            int type = DAYSNUMBER;
            int month = 0;
            int i;
            for (i = 0; i < mMonthStartPositions.length; i++) {
                if (position < mMonthStartPositions[i]) {
                    int temp_i = i - 1;
                    month = temp_i < 0 ? 0 : temp_i;
                    if (temp_i >= 0) {
                        position -= mMonthStartPositions[temp_i];
                    }
                    break;
                } else if (position < mMonthStartPositions[mMonthStartPositions.length - 1]) {
                    continue;
                } else {
                    int temp_i = mMonthStartPositions.length - 1;
                    month = temp_i < 0 ? 0 : temp_i;
                    if (temp_i >= 0) {
                        position -= mMonthStartPositions[temp_i];
                    }
                    break;
                }
            }
            if (i == mMonthStartPositions.length) {
                position = 0;
            }

            if (position == 0) {
                type = MONTHTITLE;
            } else if (position >= 1) {
                int start = 0;
                ArrayList<CalendarDay> temp = new ArrayList<CalendarDay>();
                //填充某天
                for (i = 0; i < DAYS_PER_WEEK; i++) {
                    // monthStartPosition and start stay 0, so offset n reads cells (n - 1) * 7 to
                    // (n - 1) * 7 + 6 of the month's list; offset 3 reads cells 14 to 20.
                    temp.add(mWeekData.get(month).get(monthStartPosition + start + (position - 1) * DAYS_PER_WEEK + i));
                }
                outRowDays.addAll(temp);
                type = DAYSNUMBER;
            }
            return type;
        }

        /**
         * Only a completed single tap returns true; scrolls, flings and long presses are not
         * consumed, so onTouch acts on tap-up only and the list keeps its own scrolling.
         */
        class WeekGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // A showing date popup closes when the finger lifts or the gesture is cancelled,
            // before the tap itself is examined.
            if (mDatePopup != null && mDatePopup.isShowing() &&
                    (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
                mDatePopup.dismiss();
            }

            currenTouchView = view;
            boolean handled = mGestureDetector.onTouchEvent(event);
            // With the list disabled, or for any event the detector does not consume, the view's
            // default touch handling runs.
            if (!mCalendarListView.isEnabled() || !handled) {
                return false;
            }
            CtripWeekViewBase currView = (CtripWeekViewBase) view;
            if (currView.getType() == DAYSNUMBER) {
                CalendarDay day = currView.getDateFromOffset(event.getX());
                mSelectDayPopView = currView.getSelectDayPopView(event.getX());
                int itemWidth = currView.getItemWidth();
                // Snaps the tap to the left edge of its cell: itemWidth 100 and x 250 give 200.
                // The stored array then holds this in-row x together with the row's screen y from
                // getLocationOnScreen.
                int selectDayXCoord = (int) (event.getX() / itemWidth) * itemWidth;
                int[] finPositon = new int[2];
                currView.getLocationOnScreen(finPositon);
                finPositon[0] = selectDayXCoord;
                mSelectDayPopView.setTag(finPositon);
                // Only available days are reported; a tap on an unavailable cell is still
                // consumed.
                if (day != null && day.isAvailable()) {
                    notifyDateSelected(day);
                }
                return true;
            } else {
                return true;
            }
        }

        /**
         * Routes to the fragment's overridable onDateSelected.
         */
        private void notifyDateSelected(CalendarDay day) {
            onDateSelected(day);
        }
    }

    /**
     * 此api只在显示日历时使用
     * 告知控件有数据变化，比如是否显示浮层和数据的设置也在这里，同时外面也可以调用
     */
    public void requestAdapterDataChange() {
        // The observer registered in initWeekApapter also requests a list layout.
        if (weeksAdapter != null) {
            weeksAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 跳转到一个日期
     *
     * @param start
     */
    protected void scrollTo(Calendar start) {
        if (start == null) {
            return;
        }
        if (mCalendarListView == null || mCalendarListView.getAdapter() == null) {
            return;
        }

        // The list holds a HeaderViewListAdapter because of the footer added in initWeekApapter.
        CalendarWeeksAdapter adapter = (CalendarWeeksAdapter) ((HeaderViewListAdapter) mCalendarListView
                .getAdapter()).getWrappedAdapter();
        List<ArrayList<CalendarDay>> allDays = adapter.getWeekData();
        if (allDays.size() <= 0) {
            return;
        }
        // The first month needs more than 8 cells so that index 7, which gives its year and month,
        // exists.
        if (allDays.get(0).size() <= 8) {
            return;
        }
        // Months are counted as year * 12 + Calendar.MONTH, so the difference is an index into
        // mMonthStartPositions. Example: first month March (2) and target May (4) of the same year
        // give index 2. An index outside the array leaves the position at 0.
        int selectedDateNum = start.get(Calendar.YEAR) * 12 + start.get(Calendar.MONTH);
        Calendar firstCalendar = allDays.get(0).get(7).getDate();
        int firstMonthNum = firstCalendar.get(Calendar.YEAR) * 12 + firstCalendar.get(Calendar.MONTH);
        int monthIndex = selectedDateNum - firstMonthNum;

        int scrollPosition = 0;
        /*
        mMonthStartPositions is the array records the startPosition of current month.
        eg:[0, 7, 13, 20, 27, 33, 40, 47, 53, 60, 67, 74]
        fill the detailed dates from nextMonthStartPosition to currentMonthEndPosition.
        or get the name of corresponding month for current position.
        */
        int[] monthStartPositions = adapter.getMonthStartPositions();
        if (monthIndex >= 0 && monthIndex < monthStartPositions.length) {
            scrollPosition = monthStartPositions[monthIndex];
        }

        int subIndex = 0;
        Calendar currentCalendar = DateUtil.getCurrentCalendar();
        int currentDateNume = currentCalendar.get(Calendar.YEAR) * 12 + currentCalendar.get(Calendar.MONTH);
        // When the target is next month and today is the last day of the current month, the list
        // stops one row earlier, on the last row before the target month's title. Example: on the
        // 31st of a 31-day month, a target in the next month lands on its start - 1.
        if ((selectedDateNum - currentDateNume == 1)
                && (currentCalendar.get(Calendar.DAY_OF_MONTH) >= currentCalendar.getActualMaximum(Calendar.DATE))) {
            subIndex = -1;
        }
        scrollPosition += subIndex;


        // setSelection jumps without animation; a negative position, start 0 minus 1, is skipped.
        if (scrollPosition >= 0) {
            mCalendarListView.setSelection(scrollPosition);
        }
    }

    /**
     * @param date 移动到该天可能会有偏差
     */
    protected void scrollToDay(Calendar date) {
        if (date == null) {
            return;
        }
        if (mCalendarListView == null || mCalendarListView.getAdapter() == null) {
            return;
        }

        final CalendarWeeksAdapter adapter = (CalendarWeeksAdapter) ((HeaderViewListAdapter) mCalendarListView
                .getAdapter()).getWrappedAdapter();
        List<ArrayList<CalendarDay>> allDays = adapter.getWeekData();
        if (allDays.size() <= 0) {
            return;
        }
        if (allDays.get(0).size() <= 8) {
            return;
        }
        int selectedDateNum = date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH);
        Calendar firstCalendar = allDays.get(0).get(7).getDate();
        int firstMonthNum = firstCalendar.get(Calendar.YEAR) * 12 + firstCalendar.get(Calendar.MONTH);
        int monthIndex = selectedDateNum - firstMonthNum;

        int scrollPosition = 0;
        /*
        mMonthStartPositions is the array records the startPosition of current month.
        eg:[0, 7, 13, 20, 27, 33, 40, 47, 53, 60, 67, 74]
        fill the detailed dates from nextMonthStartPosition to currentMonthEndPosition.
        or get the name of corresponding month for current position.
        */
        int[] monthStartPositions = adapter.getMonthStartPositions();
        if (monthIndex >= 0 && monthIndex < monthStartPositions.length) {
            scrollPosition = monthStartPositions[monthIndex];
        }
        // MonthDisplayHelper gives the 0-based row of the day in a six-row month grid, and the
        // target is the row at that offset from the month start, where offset 0 is the title row.
        // Example: a day in the grid's first row targets the title, a day in its third row targets
        // offset 2.
        int rowIndex = new MonthDisplayHelper(date.get(Calendar.YEAR), date.get(Calendar.MONTH)).getRowOf(date.get(Calendar.DAY_OF_MONTH));
        scrollPosition += rowIndex;

        final int targetPosition = scrollPosition;

        if (scrollPosition >= 0) {
            // Posted so the scroll runs after any pending layout of the list.
            mCalendarListView.post(new Runnable() {

                @Override
                public void run() {
                    mScrollTargetPosition = targetPosition;
                    int pos = 0;
                    // Week-row targets stop 26dp minus CalendarUtil.getStatusBarHeight() below the
                    // top; title rows stop at the top.
                    if (weeksAdapter.getPositionType(targetPosition) != MONTHTITLE) {
                        int titleHeight = DeviceUtil.getPixelFromDip(26);
                        int statusBar = CalendarUtil.getStatusBarHeight();
                        pos = titleHeight - statusBar;
                    }
                    // A duration above 0 from setScrollDuration replaces the default smooth scroll
                    // duration.
                    if (mScrollDuration > 0) {
                        mCalendarListView.smoothScrollToPositionFromTop(targetPosition, pos, mScrollDuration);
                    } else {
                        mCalendarListView.smoothScrollToPositionFromTop(targetPosition, pos);
                    }
                }
            });
        }
    }

    /**
     * Target row of the last scroll started by scrollToDay; -1 before any.
     */
    private int mScrollTargetPosition = -1;//触发滚动的目标点

    /**
     * Same date-to-row mapping as scrollToDay, but jumps without animation.
     */
    void scrollToDateAtTop(Calendar date) {
        if (date == null) {
            return;
        }
        if (mCalendarListView == null || mCalendarListView.getAdapter() == null) {
            return;
        }

        final CalendarWeeksAdapter adapter = (CalendarWeeksAdapter) ((HeaderViewListAdapter) mCalendarListView
                .getAdapter()).getWrappedAdapter();
        List<ArrayList<CalendarDay>> allDays = adapter.getWeekData();
        if (allDays.size() <= 0) {
            return;
        }
        if (allDays.get(0).size() <= 8) {
            return;
        }
        int selectedDateNum = date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH);
        Calendar firstCalendar = allDays.get(0).get(7).getDate();
        int firstMonthNum = firstCalendar.get(Calendar.YEAR) * 12 + firstCalendar.get(Calendar.MONTH);
        int monthIndex = selectedDateNum - firstMonthNum;

        int scrollPosition = 0;
        /*
        mMonthStartPositions is the array records the startPosition of current month.
        eg:[0, 7, 13, 20, 27, 33, 40, 47, 53, 60, 67, 74]
        fill the detailed dates from nextMonthStartPosition to currentMonthEndPosition.
        or get the name of corresponding month for current position.
        */
        int[] monthStartPositions = adapter.getMonthStartPositions();
        if (monthIndex >= 0 && monthIndex < monthStartPositions.length) {
            scrollPosition = monthStartPositions[monthIndex];
        }
        int rowIndex = new MonthDisplayHelper(date.get(Calendar.YEAR), date.get(Calendar.MONTH)).getRowOf(date.get(Calendar.DAY_OF_MONTH));
        scrollPosition += rowIndex;

        final int targetPosition = scrollPosition;

        if (scrollPosition >= 0) {
            mCalendarListView.post(new Runnable() {
                @Override
                public void run() {
                    //如果是月标题则直接滚到
                    if (weeksAdapter.getPositionType(targetPosition) == MONTHTITLE) {
                        // Title rows sit flush with the top of the list.
                        mCalendarListView.setSelectionFromTop(targetPosition, 0);
                    } else {
                        if (adapter.getFirstWeekView() != null) {
                            // Places the target row so its bottom meets the 30dp month title
                            // overlay, leaving the following row just below it. Example: 30dp at
                            // 90px and a row height of 150px give y -60, so the row spans -60 to
                            // 90. Nothing happens until a week row has been created.
                            mCalendarListView.setSelectionFromTop(targetPosition, DeviceUtil.getPixelFromDip(30) - adapter.getFirstWeekView().getItemHeight());
                        }
                    }
                }
            });
        }
    }

    /**
     * 滚动日历时间
     * 单位为ms
     *
     * @param animatorDuration
     */
    public void setScrollDuration(int animatorDuration) {
        // Read only by scrollToDay; 0 or below restores the default duration.
        this.mScrollDuration = animatorDuration;
    }

    /**
     * From the model; passed to every week row and to the adapter.
     */
    protected boolean mIsShowFourLines = false;

    /**
     * CalendarDataManager is a singleton; its data is reset here unless a subclass clears
     * isResetDataAtDestroy first.
     */
    @Override
    public void onDestroyView() {
        if (isResetDataAtDestroy) {
            CalendarDataManager.getInstance().reset();
        }
        super.onDestroyView();
    }

    protected boolean isResetDataAtDestroy = true;

    /**
     * Empty hooks for holiday-based selection, for subclasses to override.
     */
    public void onLeftDateSelected(HolidayInfo info) {

    }

    public void onRightDataSelected(HolidayInfo info) {

    }

    /**
     * Only logs a cancel trace event; no animation runs here.
     */
    protected void finishAnimation() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("biztype", mBizType);
        params.put("choosetype", "single");
        LogUtil.logTrace("o_calendar_page_cancel", params);
    }

    /**
     * Hook called from onCreateView after the adapter and scroll listener exist and before the
     * holiday bar and tip are set up.
     */
    protected void initView() {

    }

    /**
     * 是否作为一个view控件
     *
     * @param is
     */
    public void setOpenViewCalendar(boolean is) {
        // Read in onCreateView, so it must be set before the view is created.
        mIsOpenViewCalendar = is;
    }

    /**
     * 子类自己实现无性能问题
     *
     * @param mView
     */
    protected void setValue(CtripWeekViewBase mView) {

    }

    /**
     * Hook receiving the first and last visible available days; either one may be null.
     */
    public void onVisiableDateChange(Calendar startDate, Calendar endDate) {

    }

    public interface CalendarSingleSelectListener {
        public void onSingleDateSelected(Calendar date);
    }

    public interface CalendarDoubleSelectListener {
        public void onDateRangeSelected(Calendar firstDate, Calendar secondDate);
    }

    public interface CalendarIntervalSelectListener {
        public void onLeftDateSelected2(HolidayInfo info);

        public void onRightDateSelected(HolidayInfo info);
    }

}
