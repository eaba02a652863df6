/*
 * Drives the task-detail screen for one custom-line schedule. loadData fetches the task and its
 * passenger lists, then initMap starts location and compass tracking. The first location fix
 * starts routeThread, which requests one driving route per pair of adjacent stations and waits on
 * routeLock until RoutePlanResultListener hands each result back; once every segment is in, the
 * overlay is drawn and the page is marked loaded. The driver then steps through stations with a
 * slide-to-confirm seek bar, and LocationService can also report arrivals through onArriveStation.
 * currentStationIndex, arrived and taskDetail's status code are the shared state that every step
 * reads and updates.
 */
package com.weltarex.bus.business.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.adapter.PassengerAdapter;
import com.weltarex.bus.business.adapter.PlaceListAdapter;
import com.weltarex.bus.business.activity.BaseFragmentActivity2;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.dialog.ConfirmDialog;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.helper.PermissionHelper;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.framework.util.ClickFilter;
import com.weltarex.bus.business.framework.util.DateFormatUtil;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.listener.ResultCallback;
import com.weltarex.bus.business.manager.CheckTicketDialog;
import com.weltarex.bus.business.manager.MapRouteHelper;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.manager.route.DrivingRouteOverlay;
import com.weltarex.bus.business.model.PassageListModel;
import com.weltarex.bus.business.model.StationModel;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.model.TaskModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.service.LocationService;
import com.weltarex.bus.business.util.DateParser;
import com.weltarex.bus.business.util.HtmlTagHandler;
import com.weltarex.bus.business.util.Md5Util;
import com.weltarex.bus.business.util.navi.RoutePlanHelper;
import com.weltarex.bus.business.view.VerificationSeekBar;
import com.weltarex.bus.business.view.slidepannel.SlidingDownPanelLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ArriveStationListener so LocationService can push automatic arrivals into this
 * screen; the listener is registered when the task starts or resumes and cleared when it ends or
 * the fragment is destroyed.
 */
public class TaskDetailForCustomLineFragment extends BaseFragment2 implements LocationService.ArriveStationListener
{
    @BindView(R.id.ll_container)
    LinearLayout                llContainer;
    @BindView(R.id.sliding_layout)
    SlidingDownPanelLayout      sliderLayout;
    @BindView(R.id.bmapView)
    MapView                     mapView;
    @BindView(R.id.tv_title)
    TextView                    tvTitle;
    @BindView(R.id.ll_left)
    LinearLayout                llTitleLeft;
    @BindView(R.id.iv_left)
    ImageView                   ivTitleLeft;
    @BindView(R.id.ll_right)
    LinearLayout                llRight;
    @BindView(R.id.tv_right_2)
    TextView                    tvRightSell;
    @BindView(R.id.iv_right)
    ImageView                   ivRight;
    @BindView(R.id.tv_check)
    TextView                    tvCheck;
    @BindView(R.id.tv_station)
    TextView                    tvNotifyStation;
    @BindView(R.id.rl_station)
    RelativeLayout              rlStation;
    @BindView(R.id.iv_station)
    ImageView                   ivStation;
    @BindView(R.id.iv_guide)
    ImageView                   ivGuide;
    @BindView(R.id.rl_seekBar)
    RelativeLayout              rlSeekbar;
    @BindView(R.id.sb_progress)
    VerificationSeekBar         seekBar;
    @BindView(R.id.tv_seek_text)
    TextView                    tvSeekBarText;
    @BindView(R.id.seek_bar_shadow)
    View                        seekBarShadow;
    @BindView(R.id.tv_complete_tag)
    TextView                    tvComplete;
    @BindView(R.id.rl_complete)
    RelativeLayout              rlComplete;
    @BindView(R.id.tv_check_all_station)
    TextView                    tvCheckAllStation;
    @BindView(R.id.tv_distance)
    TextView                    tvDistance;
    @BindView(R.id.tv_start_notify)
    TextView                    tvStartNotify;
    @BindView(R.id.vitual_line)
    View                        vitualLine;
    @BindView(R.id.complete_shadow)
    View                        completeShadow;
    @BindView(R.id.tv_check_ticket)
    TextView                    tvCheckTicket;

    private TaskModel.TaskModelItem taskItem;
    /**
     * Taken from the task item in initUi and stays 0 when no arguments are present; every request
     * map and every sign string below includes it.
     */
    private int scheduleId;
    private BaiduMap                                baiduMap;
    private LocationClient                          locationClient;
    private SensorManager                           sensorManager;
    private Sensor                                  accelerometer;
    private Sensor                                  magnetometer;
    private MapRouteHelper stationHelper         = new MapRouteHelper();
    /**
     * Stays null until all route segments have arrived and been drawn; changeMapStatus,
     * changeMapStationStatusAuto and the seek bar treat null or an empty marker list as "map not
     * ready" and do nothing.
     */
    private DrivingRouteOverlay                     overlayManager;
    private ListView                                stationListView;
    /**
     * Ordered station list that currentStationIndex points into; it is filled once from the task
     * detail and may be reordered by distance, and the same list object is handed to
     * LocationService and to the adapter.
     */
    private List<TaskDetailModel.TaskDetailItem>    stations                      = new ArrayList<>();
    private RoutePlanSearch routePlanSearch                         = null;
    /**
     * Latest accelerometer and magnetometer readings; both start as zero arrays and are recomputed
     * into bearing on every sensor event.
     */
    private float[]                                 accelerometerValues           = new float[3];
    private float[]                                 magneticValues                = new float[3];
    /**
     * Direction fed into the my-location marker; it keeps this starting value until the first
     * sensor event arrives.
     */
    private float                                   bearing                       = 90f;
    private MyLocationData locationData;
    /**
     * Gates the one-time work in LocationReceiver (sorting, map centring and starting
     * routeThread), which must run only on the first fix.
     */
    private boolean                                 firstLocation                 = true;
    private TextView                                lineNameView;
    private TextView                                sendTimeView;
    private TextView                                scheduleNumberView;
    private PlaceListAdapter stationAdapter;
    private View                                    stationListContainer;
    private LocationReceiver                        locationListener              = new LocationReceiver();
    private RouteQueryRunnable                      routeRunnable                 = new RouteQueryRunnable();
    /**
     * Monitor shared by routeThread and RoutePlanResultListener: the thread waits on it after each
     * route search, and the listener calls notifyAll once that segment's result has been handled.
     */
    private Object                                  routeLock                     = new Object();
    /**
     * Started once from the first location fix and interrupted in onDestroy; a Thread cannot be
     * started twice, which is one reason firstLocation guards the start.
     */
    private Thread                                  routeThread                   = new Thread(routeRunnable);
    private RoutePlanResultListener routeResultListener           = new RoutePlanResultListener();
    /**
     * Index of the station currently targeted or reached; -1 means no station has been chosen yet,
     * and changeStation, reportStation and the sell button all treat -1 as "task not under way".
     */
    private int                                     currentStationIndex           = -1;
    private BDLocation currentLocation;
    private Overlay stationOverlay;
    /**
     * Only changeSeekbarStatus writes this flag; while it is false the once-a-second refresh
     * recomputes distance and remaining time, and the seek bar reports an arrival instead of
     * moving on.
     */
    private boolean                                 arrived                       = true; //true表示已到站，false表示正在前往下一站
    /**
     * Starts as an empty model and is replaced by the server response in loadData; its status code
     * (0 not started, 1 running, 2 done, 3 and 4 shown as cancelled and reassigned) picks most
     * branches in this class.
     */
    private TaskDetailModel taskDetail                    = new TaskDetailModel();
    private PassengerAdapter passagerAdapter              = null; //上车人
    private ListView                         passagerListView;
    private TextView                         noContentView;
    private View                             passagerListContainer;
    /**
     * Per-station passenger orders from the passenger list request; they are matched to stations
     * by station name, not by index.
     */
    private List<StationModel> stationModels              = new ArrayList<>();
    private Handler                          refreshHandler                = new Handler();
    private ImageView                        loadingMoveImage;
    private TextView                         noWifiRefreshView;
    /**
     * Passed to SellTicketFragment; loadData sets it to false when the logged-in user is not the
     * task's driver.
     */
    private boolean                          canSell                       = true;
    private TextView                knowTextView;
    /**
     * Driving route lines collected in request order, one per adjacent station pair, so the
     * segment at position i runs from station i to station i+1.
     */
    private List<DrivingRouteLine> routeLines = new ArrayList<>();
    /**
     * Notified with null after any task status change that gets past the error checks, so the host
     * can refresh its own data.
     */
    private ResultCallback dateChangeCallback;

    /**
     * The item is stored under the "taskModel" key that initUi reads back, so both places must
     * keep the same key.
     */
    public static TaskDetailForCustomLineFragment newInstance(TaskModel.TaskModelItem taskItem)
    {
        TaskDetailForCustomLineFragment fragment = new TaskDetailForCustomLineFragment();
        Bundle args = new Bundle();
        args.putSerializable("taskModel", taskItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the schedule id before initPassagerList runs, because the passenger adapter is built
     * with scheduleId; calling those helpers in another order would give the adapter 0.
     */
    @Override
    protected void initUi(Bundle savedInstanceState)
    {
        super.initUi(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            taskItem = (TaskModel.TaskModelItem) args.getSerializable("taskModel");
            if (taskItem != null)
            {
                scheduleId = taskItem.getScheduleId();
            }
        }
        sliderLayout.setScale(0.65f);
        // The start notice shows a red-highlighted fragment built by wrapWithColor and parsed by
        // Html.fromHtml.
        tvStartNotify.setText(Html.fromHtml("请提前" + stationHelper.wrapWithColor("开始行程，准时", "#FF5252") + "到达发车点"));
        vitualLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        tvCheck.setOnClickListener(this);
        ivGuide.setOnClickListener(this);
        tvNotifyStation.setOnClickListener(this);
        initTitle();
        initSeekBar();
        // initListView must run before the map and data load, because it places the station list
        // in llContainer and creates the header views that loadData fills.
        initListView();
        initPassagerList();
        // Reposts itself every 1000 ms once first posted; while arrived is true it only keeps
        // ticking without redrawing, and it stops only through removeCallbacks on completion or in
        // onDestroy.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!arrived) changeStation(currentStationIndex);
                refreshHandler.postDelayed(refreshRunnable, 1000);
            }
        };
    }

    /**
     * Swaps between the running layout (distance line, current-station row, passenger list) and
     * the idle layout (start notice, station list). llContainer holds exactly one of the two
     * lists, and the sliding panel's scrollable view is switched to match so dragging scrolls the
     * visible list. Any exception is ignored.
     */
    public void setNotifyVisiable(boolean show)
    {
        try
        {
            if (show)
            {
                tvDistance.setVisibility(View.VISIBLE);
                vitualLine.setVisibility(View.VISIBLE);
                rlStation.setVisibility(View.VISIBLE);
                tvStartNotify.setVisibility(View.GONE);
                tvCheckAllStation.setOnClickListener(this);
                llContainer.removeAllViews();
                if (passagerListContainer != null)
                {
                    llContainer.addView(passagerListContainer);
                }
                sliderLayout.setScrollableView(passagerListView);
            }
            else
            {
                tvDistance.setVisibility(View.GONE);
                vitualLine.setVisibility(View.GONE);
                rlStation.setVisibility(View.GONE);
                tvStartNotify.setVisibility(View.VISIBLE);
                llContainer.removeAllViews();
                if (stationListContainer != null)
                {
                    llContainer.addView(stationListContainer);
                }
                sliderLayout.setScrollableView(stationListView);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Refreshes the distance line and station row for the station at index; -1 and stations.size()
     * return at once, and nothing happens before the first location fix.
     */
    public void changeStation(int index)
    {
        if (index == -1 || index == stations.size())
        {
            return;
        }
        if (currentLocation != null && stations.get(index) != null)
        {
            LatLng curPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            LatLng stationPoint = new LatLng(Double.parseDouble(stations.get(index).getLatitude()),
                    Double.parseDouble(stations.get(index).getLongitude()));
            // Straight-line distance in metres between the last fix and the station, shown in
            // kilometres with two decimals, e.g. 1234.5 m becomes "1.23".
            double distance = DistanceUtil.getDistance(curPoint, stationPoint);
            String km = new DecimalFormat("0.00").format(distance / 1000);
            try
            {
                if (!arrived)
                {
                    // Departure is sendDate plus sendTime in "yyyy-MM-dd HH:mm", and the station's
                    // startTime is read as minutes after departure. Example: departure 08:00,
                    // startTime "15", now 08:10:30 gives 270 s left, so minute 4 and second 30.
                    long depTime = DateParser.parse(taskDetail.getData().getSendDate() + " " + taskDetail.getData()
                            .getSendTime(), "yyyy-MM-dd HH:mm");
                    long curTime = System.currentTimeMillis();
                    long arriveTime = depTime + Integer.parseInt(stations.get(index).getStartTime()) * 60 * 1000;
                    long offsetTime = arriveTime - curTime;
                    int minute = (int) (offsetTime / 1000) / (1 * 60);
                    int second = (int) (offsetTime / 1000) % 60;
                    // Once the due time has passed, the offset is negative and both parts clamp to
                    // 0, so the line falls back to distance only.
                    if (minute < 0)
                    {
                        minute = 0;
                    }
                    if (second < 0)
                    {
                        second = 0;
                    }
                    // A zero minute count shows only the distance, even when some seconds remain
                    // (e.g. 45 s left).
                    if (minute == 0)
                    {
                        tvDistance.setText(Html.fromHtml(km + "公里"));
                    }
                    else
                    {
                        tvDistance.setText(Html.fromHtml(km + "公里，预计" + minute + "分钟，" + "请在" + stationHelper
                                .wrapWithColor(minute + "分" + second + "秒内", "#FF5252") + "到达下一个站点"));
                    }
                }
                else
                {
                    // At a station the line prompts the driver to check tickets and remind
                    // passengers to fasten seat belts instead of showing a countdown.
                    tvDistance.setText(Html.fromHtml("请" + stationHelper.wrapWithColor("验票", "#FF5252") + "并提醒乘客系好安全带"));
                }

                // The remark is appended in grey using a custom "myfont" tag whose size is given
                // in pixels (12 dp converted); HtmlTagHandler is passed to Html.fromHtml to handle
                // that tag.
                String append = "<myfont color='#999999' size='" + DensityUtil.dp2px
                        (getActivity(), 12.0F) + "'>（" + stations.get(index).getRemark() + "）</myfont>";
                Spanned spannedText = Html.fromHtml(stations.get(index).getStationName() + append, null, new
                        HtmlTagHandler("myfont"));
                tvNotifyStation.setText(spannedText);
                // upDown 0 marks a boarding station and gets the up icon; any other value gets the
                // down icon.
                if (stations.get(index).getUpDown() == 0)
                {
                    ivStation.setImageDrawable(getResources().getDrawable(R.drawable.icon_up));
                }
                else
                {
                    ivStation.setImageDrawable(getResources().getDrawable(R.drawable.icon_down));
                }
            } catch (Exception e)
            {

            }
        }
    }

    /**
     * Called at the end of a successful task load, so stations are known before location updates
     * and route planning begin.
     */
    public void initMap()
    {
        mapView.removeViewAt(1);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
        // Bottom padding of 300 dp keeps map centring and zooming clear of the sliding panel that
        // covers the lower part of the screen.
        baiduMap.setViewPadding(0, 0, 0, DensityUtil.dp2px(getActivity(), 300.0F));
        locationClient = new LocationClient(getActivity());
        locationClient.registerLocationListener(locationListener);
        // GPS on, bd09ll coordinates (the type the Baidu map layer uses), a fix every 3000 ms and
        // a Wi-Fi cache timeout of 300000 ms, i.e. 5 minutes.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setWifiCacheTimeOut(300000);
        locationClient.setLocOption(option);
        locationClient.start();
        // Accelerometer and magnetometer are both needed, because computeAzimuth combines the two
        // arrays into the bearing for the car marker.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        // routePlanSearch must exist before routeThread runs; the thread is started from the first
        // location callback, which follows locationClient.start() above.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(routeResultListener);
    }

    /**
     * Builds the station list panel with an empty adapter; loadData fills it later. Tapping a row
     * jumps to that station, and the guide button on a row starts turn-by-turn navigation there.
     */
    public void initListView()
    {
        stationListContainer = LayoutInflater.from(getActivity())
                .inflate(R.layout.fra_cityline_station_list_view, null);
        stationListView = (ListView) stationListContainer.findViewById(R.id.lv_station_list_for_line);
        stationAdapter = new PlaceListAdapter(getActivity(), new ArrayList<TaskDetailModel.TaskDetailItem>());
        stationListView.setAdapter(stationAdapter);
        //listview item点击事件
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Jumping to a station is refused before the task starts (status 0) and after it
                // ends (status 2).
                if (taskDetail != null && taskDetail.getData().getStatusCode() == 0)
                {
                    showToastShort("没有开启任务，不能切换任意站点");
                    return;
                }

                if (taskDetail != null && taskDetail.getData().getStatusCode() == 2)
                {
                    showToastShort("任务已经结束");
                    return;
                }

                //判断是否可以切换站点
                if(stations.get(position).getUpDown()==0){
                    // A boarding station can be chosen only when the task allows free boarding
                    // (upLineType non-zero) and the station's own index is 1.
                    if (taskDetail.getData().getUpLineType() == 0) {
                        showToastShort("当前任务不包含任意上车点");
                        return;
                    }
                    if (stations.get(position).getIndex() != 1) {
                        showToastShort("当前站点不是任意上车站点");
                        return;
                    }
                }
                if(stations.get(position).getUpDown()==1){
                    // An alighting station can be chosen only when free alighting is allowed, its
                    // index equals the last station's index, and every boarding station already
                    // has a real arrival time.
                    if (taskDetail.getData().getDownLineType() == 0) {
                        showToastShort("当前任务不包含任意下车点");
                        return;
                    }
                    if (stations.get(position).getIndex() != stations.get(stations.size() - 1).getIndex()) {
                        showToastShort("当前站点不是任意下车点");
                        return;
                    }
                    for (TaskDetailModel.TaskDetailItem item : stations) {
                        if (item.getUpDown() == 0 && (item.getRealArriveTime() == null || item.getRealArriveTime().equals(""))) {
                            showToastShort("还有上车点没有到站");
                            return;
                        }
                    }
                }

                // Stored one below the tapped row because changeMapStatus(false, true) adds one;
                // tapping row 3 stores 2 and ends at 3. Tapping row 0 stores -1, which the guard
                // below still lets through.
                currentStationIndex = position - 1;
                if (currentStationIndex < -1 || currentStationIndex >= stations.size()) return;

                // isHandTap true makes changeMapStatus re-show every station marker, since the
                // jump may skip or return past several stations.
                changeMapStatus(false, true);
            }
        });

        //listview item事件
        stationAdapter.setGuideListener(new PlaceListAdapter.OnGuideClickListener()
        {
            @Override
            public void onGuideClick(int position, final TaskDetailModel.TaskDetailItem item)
            {
                // Navigation needs fine location; without it PermissionHelper asks for it, with
                // the host cast to MainActivity as the result receiver, and this tap does nothing
                // more.
                Map<String, Integer> permissionList = new HashMap<>();
                permissionList.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.deny_perm_location);
                int resultCode = ContextCompat
                        .checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (resultCode != PackageManager.PERMISSION_GRANTED)
                {
                    //申请权限
                    PermissionHelper.requestPermissions(getActivity(), permissionList, (MainActivity) getActivity());
                    return;
                }
                showToastShort("正在导航至" + item.getStationName() + "，请稍后...");
                // When the navigation engine is ready, it routes from the last fix to the tapped
                // station; otherwise it is initialised first and the same route starts from
                // initSuccess. Any exception while building the nodes, such as before the first
                // fix, is swallowed and no navigation starts.
                if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited())
                {
                    try
                    {
                        BNRoutePlanNode sNode = new BNRoutePlanNode.Builder()
                                .latitude(currentLocation.getLatitude())
                                .longitude(currentLocation.getLongitude())
                                .name("当前位置")
                                .description("当前位置")
                                .coordinateType(0)
                                .build();

                        BNRoutePlanNode eNode = new BNRoutePlanNode.Builder().latitude(Double.parseDouble(item
                                .getLatitude())).longitude(Double.parseDouble(item.getLongitude())).name(item.getStationName())
                                .description(item
                                        .getStationName())
                                .coordinateType(0)
                                .build();
                        RoutePlanHelper.startNavigation(getActivity(), sNode, eNode,0);
                    } catch (Exception e)
                    {

                    }
                }
                else
                {
                    stationHelper.initBaiduNavi(getActivity(), new IBaiduNaviManager.INaviInitListener()
                    {

                        @Override
                        public void onAuthResult(int i, String s)
                        {

                        }

                        @Override
                        public void initStart()
                        {

                        }

                        @Override
                        public void initSuccess()
                        {
                            try
                            {
                                BNRoutePlanNode sNode = new BNRoutePlanNode.Builder().latitude(currentLocation
                                        .getLatitude
                                                ()).longitude(currentLocation.getLongitude()).name("当前位置").description
                                        ("当前位置").coordinateType(0).build();

                                BNRoutePlanNode eNode = new BNRoutePlanNode.Builder().latitude(Double.parseDouble(item
                                        .getLatitude())).longitude(Double.parseDouble(item.getLongitude())).name(item.getStationName())
                                        .description(item.getStationName()).coordinateType(0).build();
                                RoutePlanHelper.startNavigation(getActivity(), sNode, eNode,0);
                            } catch (Exception e)
                            {

                            }
                        }

                        @Override
                        public void initFailed(int i)
                        {

                        }
                    });
                }
            }
        });

        // The station list is the panel shown first; setNotifyVisiable later swaps it for the
        // passenger list when the task is running.
        llContainer.removeAllViews();
        llContainer.addView(stationListContainer);
        sliderLayout.setScrollableView(stationListView);
        // Header views live inside the station list layout and are filled with line name,
        // departure time and schedule number once the task detail arrives.
        lineNameView = (TextView) stationListContainer.findViewById(R.id.tv_title);
        sendTimeView = (TextView) stationListContainer.findViewById(R.id.tv_time);
        scheduleNumberView = (TextView) stationListContainer.findViewById(R.id.tv_order_num);
    }

    /**
     * Builds the passenger panel with an empty adapter; loadData and the station-change methods
     * later replace its items with the current station's orders.
     */
    public void initPassagerList()
    {
        passagerListContainer = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_city_line_passager_list, null);
        passagerListView = (ListView) passagerListContainer.findViewById(R.id.lv_passager_list);
        noContentView = (TextView) passagerListContainer.findViewById(R.id.tv_no_content);
        passagerAdapter = new PassengerAdapter(getActivity(), new ArrayList<>(), scheduleId, false, false);
        passagerListView.setAdapter(passagerAdapter);
    }

    /**
     * The right-hand sell-ticket text is shown while the icon container is hidden; both route
     * clicks to onClick, where tv_right_2 opens ticket selling.
     */
    public void initTitle()
    {
        llTitleLeft.setVisibility(View.VISIBLE);
        llTitleLeft.setOnClickListener(this);
        ivTitleLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        llRight.setVisibility(View.GONE);
        tvRightSell.setVisibility(View.VISIBLE);
        tvRightSell.setOnClickListener(this);
        llRight.setOnClickListener(this);
        ivRight.setImageDrawable(getResources().getDrawable(R.drawable.icon_passager));
        tvTitle.setText("任务详情");
    }

    /**
     * Replaces the seek bar area with a status label such as done or cancelled, so no further
     * slide actions are possible.
     */
    public void showCompleteView(String text)
    {
        rlComplete.setVisibility(View.VISIBLE);
        completeShadow.setVisibility(View.VISIBLE);
        seekBarShadow.setVisibility(View.GONE);
        rlSeekbar.setVisibility(View.GONE);
        tvComplete.setText(text);
    }

    /**
     * Turns the seek bar into a slide-to-confirm control. Only a release near the right end
     * counts, and the bar snaps back to 0 either way. What a confirmed slide does depends on
     * arrived and the task status: report arrival, move to the next station, start the task, or
     * end it.
     */
    public void initSeekBar()
    {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)   //拖动过程中
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)  //开始拖动
            {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar)  //拖动结束
            {
                // A release counts only within 10 dp of the maximum; for example, with a max of
                // 300 and 10 dp converting to 30, any release below 270 just resets.
                if (seekBar.getProgress() < seekBar.getMax() - DensityUtil.dp2px(getActivity(), 10.0F))
                {
                    seekBar.setProgress(0);
                }
                else
                {
                    seekBar.setProgress(0);

                    // While heading to a station, a confirmed slide reports arrival; only a
                    // success response with code 1 flips the bar to "end task" at the last station
                    // or "next station" otherwise.
                    if (!arrived)
                    {
                        reportStation(new RequestCallback<BusinessResponse>()
                        {
                            @Override
                            public void onSuccess(BusinessResponse data)
                            {
                                if (data != null && data.getCode() == 1)
                                {
                                    if (currentStationIndex == stations.size() - 1)
                                    {
                                        changeSeekbarStatus(true, "结束任务");
                                    }
                                    else
                                    {
                                        changeSeekbarStatus(true, "下一站");
                                    }
                                    if (tvDistance != null)
                                    {
                                        tvDistance.setText(Html.fromHtml("请" + stationHelper.wrapWithColor("验票", "#FF5252") +
                                                "并提醒乘客系好安全带"));
                                    }
                                }
                            }

                            @Override
                            public void onError(int code, String msg)
                            {
                                showToastShort(R.string.no_net_work);
                            }
                        });
                    }
                    else
                    {
                        // Moving on needs the drawn overlay, because changeMapStatus shows and
                        // hides its markers; until then the driver gets a "map still drawing"
                        // toast.
                        if (overlayManager == null || overlayManager.getMarkers() == null || overlayManager.getMarkers()
                                .size() <= 0)
                        {
                            showToastShort("地图正在绘制，请稍后...");
                            return;
                        }
                        // A running task that is not at its last station simply advances to the
                        // next station and shows the running layout.
                        if (taskDetail != null && taskDetail.getData()
                                .getStatusCode() == 1 && currentStationIndex != stations.size() - 1)
                        {
                            changeMapStatus(false, false);
                            setNotifyVisiable(true);
                        }
                        else if (taskDetail != null && taskDetail.getData().getStatusCode() == 0)
                        {
                            // Status 0 asks the server to start the task. On success the callback
                            // reads the status that checkAndChangeTaskStatus has already updated
                            // locally, and switches to the running layout with the refresh
                            // ticking, or to the completed view.
                            checkAndChangeTaskStatus(new RequestCallback()
                            {
                                @Override
                                public void onSuccess(Object data)
                                {
                                    if (taskDetail.getData().getStatusCode() == 2)
                                    {
                                        setNotifyVisiable(false);
                                        showCompleteView("已完成");
                                        refreshHandler.removeCallbacks(refreshRunnable);
                                    }
                                    else if (taskDetail.getData().getStatusCode() == 1)
                                    {
                                        changeMapStatus(false, false);
                                        setNotifyVisiable(true);
                                        refreshHandler.post(refreshRunnable);
                                    }
                                }

                                @Override
                                public void onError(int code, String msg)
                                {

                                }
                            });
                        }
                        else
                        {
                            // Reached at the last station of a running task or with any other
                            // status; checkAndChangeTaskStatus ends a running task and returns
                            // without a callback for statuses other than 0 and 1.
                            checkAndChangeTaskStatus(new RequestCallback()
                            {
                                @Override
                                public void onSuccess(Object data)
                                {
                                    if (taskDetail.getData().getStatusCode() == 2)
                                    {
                                        setNotifyVisiable(false);
                                        showCompleteView("已完成");
                                        refreshHandler.removeCallbacks(refreshRunnable);
                                    }
                                    else if (taskDetail.getData().getStatusCode() == 1)
                                    {
                                        changeMapStatus(false, false);
                                        setNotifyVisiable(true);
                                        refreshHandler.post(refreshRunnable);
                                    }
                                }

                                @Override
                                public void onError(int code, String msg)
                                {

                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Refreshes the map and passenger list for the current index without moving it;
     * onArriveStation calls it after LocationService reports an arrival.
     */
    public void changeMapStationStatusAuto()
    {
        try
        {

            // Returns until the route overlay exists, so an automatic arrival before drawing
            // finishes leaves the map unchanged.
            if (overlayManager == null || overlayManager.getMarkers().size() == 0 || stations == null)
            {
                return;
            }
            changeStation(currentStationIndex);
            if (currentStationIndex == stations.size() - 1)
            {
                changeSeekbarStatus(true, "结束任务");
            }
            else
            {
                changeSeekbarStatus(true, "下一站");
            }
            // Each station's marker sits at an even position (station i at i * 2); all of them are
            // made visible again before the current one is hidden.
            for (int i = 0; i < overlayManager.getMarkers().size(); i++)
            {
                if (i % 2 == 0)
                {
                    overlayManager.getMarkers().get(i).setVisible(true);
                }
            }

            // The current station's marker is hidden because stationOverlay draws a dedicated
            // marker there. For the last station, when position i * 2 is past the end, position i
            // * 2 - 1 is hidden instead; with 4 stations and 6 markers, station 3 hides marker 5.
            if (overlayManager.getMarkers().size() > currentStationIndex * 2)
            {
                overlayManager.getMarkers().get(currentStationIndex * 2).setVisible(false);
            }
            else if (currentStationIndex == stations.size() - 1 && overlayManager.getMarkers().size() >
                    currentStationIndex * 2 - 1)
            {
                overlayManager.getMarkers().get(currentStationIndex * 2 - 1).setVisible(false);
            }

            if (stationOverlay != null)
            {
                stationOverlay.remove();
            }
            // The previous station marker is removed first, so only one dedicated marker is on the
            // map at a time.
            stationOverlay = stationHelper.addStationMarker(baiduMap, Double.parseDouble
                    (stations.get(currentStationIndex).getLatitude()), Double.parseDouble(stations.get
                    (currentStationIndex).getLongitude()), stations.get(currentStationIndex).getUpDown());

            // The first station model whose name matches the current station and which has at
            // least one order fills the passenger list; otherwise the list is emptied and the
            // no-content text is shown.
            if (stationModels != null)
            {
                for (StationModel stationModel : stationModels)
                {
                    if (stationModel != null && stationModel.getStationName().equals(stations.get(currentStationIndex)
                            .getStationName()) && stationModel.getOrderList() != null
                            && stationModel.getOrderList().size() > 0)
                    {
                        passagerAdapter.setItems(stationModel.getOrderList());
                        passagerAdapter.notifyDataSetChanged();
                        noContentView.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            passagerAdapter.setItems(new ArrayList<>());
            passagerAdapter.notifyDataSetChanged();
            noContentView.setVisibility(View.VISIBLE);
        } catch (Exception e)
        {

        }
    }

    /**
     * isTap true redraws the current station without advancing and is used when resuming a running
     * task; isTap false advances by one unless already at the last station. isHandTap true comes
     * from a list tap and re-shows all station markers.
     */
    public void changeMapStatus(boolean isTap, boolean isHandTap)
    {
        try
        {

            if (overlayManager == null || overlayManager.getMarkers().size() == 0)
            {
                return;
            }
            if (isTap)
            {
                // On resume the label follows the position: the last station offers "end task",
                // index -1 becomes station 0 waiting for arrival, and anything else offers "next
                // station".
                if (currentStationIndex == stations.size() - 1)
                {
                    changeSeekbarStatus(true, "结束任务");
                }
                else if (currentStationIndex == -1)
                {
                    currentStationIndex = 0;
                    changeSeekbarStatus(false, "我已到站");
                }
                else
                {
                    changeSeekbarStatus(true, "下一站");
                }
                setNotifyVisiable(true);
            }

            // The last station is never passed, so repeated calls there keep the index at
            // stations.size() - 1.
            if (currentStationIndex < stations.size() - 1 && !isTap)
            {
                currentStationIndex += 1;
            }

            // After advancing, a station that already has a real arrival time counts as reached
            // ("end task" or "next station"); otherwise the bar waits for an arrival report.
            if (!isTap)
            {
                if (stations.get(currentStationIndex).getRealArriveTime() != null && !stations.get
                        (currentStationIndex).getRealArriveTime().equals(""))
                {
                    if (currentStationIndex == stations.size() - 1)
                    {
                        changeSeekbarStatus(true, "结束任务");
                    }
                    else
                    {
                        changeSeekbarStatus(true, "下一站");
                    }
                }
                else
                {
                    changeSeekbarStatus(false, "我已到站");
                }
            }
            changeStation(currentStationIndex);
            // A normal advance only needs the previous station's marker shown again; for example,
            // moving from 1 to 2 re-shows marker 2 and hides marker 4.
            if (isHandTap)
            {
                for (int i = 0; i < overlayManager.getMarkers().size(); i++)
                {
                    if (i % 2 == 0)
                    {
                        overlayManager.getMarkers().get(i).setVisible(true);
                    }
                }
            }
            else if (currentStationIndex > 0)
            {
                overlayManager.getMarkers().get((currentStationIndex - 1) * 2).setVisible(true);
            }

            // Same hiding rule as in changeMapStationStatusAuto, including the i * 2 - 1 fallback
            // for the last station.
            if (overlayManager.getMarkers().size() > currentStationIndex * 2)
            {
                overlayManager.getMarkers().get(currentStationIndex * 2).setVisible(false);
            }
            else if (currentStationIndex == stations.size() - 1 && overlayManager.getMarkers().size() >
                    currentStationIndex * 2 - 1)
            {
                overlayManager.getMarkers().get(currentStationIndex * 2 - 1).setVisible(false);
            }

            if (stationOverlay != null)
            {
                stationOverlay.remove();
            }
            stationOverlay = stationHelper.addStationMarker(baiduMap, Double.parseDouble
                    (stations.get(currentStationIndex).getLatitude()), Double.parseDouble(stations.get
                    (currentStationIndex).getLongitude()), stations.get(currentStationIndex).getUpDown());

            // Same name-based passenger lookup as in changeMapStationStatusAuto; a station with no
            // matching orders shows the no-content text.
            if (stationModels != null)
            {
                for (StationModel stationModel : stationModels)
                {
                    if (stationModel != null && stationModel.getStationName().equals(stations.get(currentStationIndex)
                            .getStationName()) && stationModel.getOrderList() != null
                            && stationModel.getOrderList().size() > 0)
                    {
                        passagerAdapter.setItems(stationModel.getOrderList());
                        passagerAdapter.notifyDataSetChanged();
                        noContentView.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            passagerAdapter.setItems(new ArrayList<>());
            passagerAdapter.notifyDataSetChanged();
            noContentView.setVisibility(View.VISIBLE);
        } catch (Exception e)
        {

        }
    }

    /**
     * Reports arrival at the current station. It returns without calling callback when there are
     * no stations, the index is -1, no user is logged in, or the user is not the task's driver.
     */
    public void reportStation(final RequestCallback<BusinessResponse> callback)
    {
        if (stations == null || stations.size() == 0 || currentStationIndex == -1)
        {
            return;
        }
        UserModel writeBackUserModel = UserManager.getInstance(BussinessApplication.getAppInstance())
                .getUser();
        if (writeBackUserModel == null || writeBackUserModel.getData() == null) return;

        if (writeBackUserModel.getData().getUserId() != taskDetail.getData().getDriverId())
        {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("stationId", stations.get(currentStationIndex).getStationId() + "");
        map.put("scheduleId", scheduleId + "");
        map.put("userId", writeBackUserModel.getData().getUserId() + "");
        map.put("companyId", writeBackUserModel.getData().getCompanyId() + "");
        map.put("arriveDateTime", DateFormatUtil.currentDateTime());
        map.put("reportType", stations.get(currentStationIndex).getReportType() + "");
        map.put("orderId", stations.get(currentStationIndex).getOrderId() + "");
        // The sign is MD5 applied twice to reportType, stationId, orderId, scheduleId, userId and
        // companyId joined with no separators, followed by a fixed salt; the order must match what
        // the server rebuilds.
        String plainText = new StringBuffer().append(stations.get(currentStationIndex).getReportType())
                .append(stations.get(currentStationIndex).getStationId())
                .append(stations.get(currentStationIndex).getOrderId())
                .append(scheduleId)
                .append(writeBackUserModel.getData().getUserId())
                .append(writeBackUserModel.getData().getCompanyId())
                .append("YOUR_SIGN_SALT")
                .toString();
        String sign = Md5Util.md5(Md5Util.md5(plainText));
        map.put("sign", sign);
        BusApi.changeStationStep(map, new RequestCallback<BusinessResponse>()
        {
            @Override
            public void onSuccess(BusinessResponse data)
            {
                if (!canUpdateUi()) return;
                // Code 1 announces the station and marks it reported, so changeMapStatus treats it
                // as reached and the alighting check in the list passes; any other code only shows
                // a toast and callback is not called.
                if (data.getCode() == 1)
                {
                    MapRouteHelper.announceStation(stations.get(currentStationIndex), stationModels);
                    stations.get(currentStationIndex).setRealArriveTime("has report");
                    callback.onSuccess(data);
                }
                else
                {
                    showToastShort("自动报站失败！");
                }
            }

            @Override
            public void onError(int code, String msg)
            {
                // Network errors go straight to the caller, which shows the no-network toast.
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Starts a task in status 0 (action 0) or ends one in status 1 (action 1); other statuses
     * return with no request and no callback. statusCode is read before the request, so the
     * response handler branches on the status at call time.
     */
    public void checkAndChangeTaskStatus(final RequestCallback callback)
    {
        int statusCode = taskDetail.getData().getStatusCode();
        int action = -1;
        if (statusCode == 0)
        {
            try
            {
                // Starting is allowed only within startBeforeTime minutes of departure. With 30
                // minutes and an 08:00 departure, 07:20 is 40 minutes early and refused, while
                // 07:35 is allowed. An unparsable departure time shows a format toast.
                long depTime = DensityUtil.parseDateTime(taskDetail.getData().getSendDate() + " " + taskDetail.getData()
                        .getSendTime());
                if (depTime - System.currentTimeMillis() > taskDetail.getData().getStartBeforeTime() * 60 * 1000)
                {
                    showToastShort("距离发车时间" + taskDetail.getData().getStartBeforeTime() + "分钟才可以开始发车");
                    return;
                }
            } catch (Exception e)
            {
                showToastShort("发车时间格式有问题");
                return;
            }
            action = 0;
        }

        if (statusCode == 1)
        {
            action = 1;
        }
        if (action == -1)
        {
            return;
        }
        Map<String, String> map = new HashMap<>();
        UserModel writeBackUserModel = UserManager.getInstance(BussinessApplication.getAppInstance())
                .getUser();
        if (writeBackUserModel == null)
        {
            return;
        }
        map.put("userId", writeBackUserModel.getData().getUserId() + "");
        map.put("scheduleId", scheduleId + "");
        map.put("action", action + "");
        map.put("companyId", writeBackUserModel.getData().getCompanyId() + "");
        map.put("force", "0");
        // Sign input is userId, scheduleId, action, companyId and the force value "0" joined in
        // that order, then the salt, hashed with MD5 twice.
        String plainText = new StringBuffer().append(writeBackUserModel.getData().getUserId())
                .append(scheduleId)
                .append(action)
                .append(writeBackUserModel.getData().getCompanyId())
                .append("0")
                .append("YOUR_SIGN_SALT")
                .toString();
        String sign = Md5Util.md5(Md5Util.md5(plainText));
        map.put("sign", sign);
        BusApi.changeTaskStatus(map, new RequestCallback<BusinessResponse>()
        {
            @Override
            public void onSuccess(BusinessResponse data)
            {
                if (!canUpdateUi()) return;
                if (data == null)
                {
                    return;
                }
                // Code 0 is a refusal: the server message is shown and the caller gets onError so
                // it stays in the current state.
                if (data.getCode() == 0)
                {
                    showToastShort(data.getMsg());
                    callback.onError(-1, "");
                    return;
                }
                else if (data.getCode() == 2)
                {

                    // Code 2 means the server thinks the bus is not at the terminal; cancelling
                    // reports an error to the caller, and confirming retries as a forced end
                    // (action 1) through forceChangeStatus.
                    new ConfirmDialog(getActivity()).setMessage("系统判断你还没有到达终点，是否确认要结束？").setCancelListener
                            (new ConfirmDialog.ConfirmDialogListener()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    callback.onError(-1, "");
                                }
                            }).setOkListener(new ConfirmDialog.ConfirmDialogListener()
                    {
                        @Override
                        public void onConfirm()
                        {
                            forceChangeStatus(1, callback);
                        }
                    }).show();
                    return;
                }
                // Starting launches LocationService if it is not already running (a foreground
                // service from Android O on), then hands it the stations, passenger models and
                // this fragment as arrival listener.
                if (statusCode == 0)
                {
                    if (!LocationService.serviceRunning)
                    {
                        Intent intent = new Intent(getActivity(), LocationService.class);
                        intent.putExtra("scheduleId", scheduleId);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            getActivity().startForegroundService(intent);
                        }
                        else
                        {
                            getActivity().startService(intent);
                        }
                    }
                    // The local status is set before callback.onSuccess runs, so the seek bar
                    // callbacks see 1 or 2 when they decide which layout to show.
                    taskDetail.getData().setStatusCode(1);
                    LocationService.setTaskList(stations, scheduleId);
                    LocationService.setStations(stationModels);
                    LocationService.setArriveListener(TaskDetailForCustomLineFragment.this);
                }
                else if (statusCode == 1)
                {
                    // Ending stops the service both directly and through MainActivity, marks the
                    // task done and clears the arrival listener so no further arrivals reach this
                    // screen.
                    Intent intent = new Intent(getActivity(), LocationService.class);
                    intent.putExtra("scheduleId", scheduleId);
                    getActivity().stopService(intent);
                    ((MainActivity) getActivity()).stopLocationService();
                    taskDetail.getData().setStatusCode(2);
                    LocationService.clearArriveListener();
                }
                // Only code 1 calls onSuccess; the date-change callback below runs for any code
                // that reached this point.
                if (data.getCode() == 1)
                {
                    callback.onSuccess(data);
                }

                if (TaskDetailForCustomLineFragment.this.dateChangeCallback != null)
                {
                    TaskDetailForCustomLineFragment.this.dateChangeCallback.onResult(null);
                }
            }

            @Override
            public void onError(int code, String msg)
            {
                showToastShort(R.string.no_net_work);
            }
        });
    }

    /**
     * Same request as checkAndChangeTaskStatus with force set to "1", used after the driver
     * confirms ending away from the terminal.
     */
    public void forceChangeStatus(final int action, final RequestCallback callback)
    {
        Map<String, String> map = new HashMap<>();
        UserModel writeBackUserModel = UserManager.getInstance(BussinessApplication.getAppInstance())
                .getUser();
        if (writeBackUserModel == null)
        {
            return;
        }
        map.put("userId", writeBackUserModel.getData().getUserId() + "");
        map.put("scheduleId", scheduleId + "");
        map.put("action", action + "");
        map.put("force", "1");
        map.put("companyId", writeBackUserModel.getData().getCompanyId() + "");
        // The empty string right after the user id forces string concatenation from the start, so
        // numeric ids are joined as digits rather than added; the literal 1 matches the force
        // value.
        String sign = Md5Util.md5(Md5Util.md5(writeBackUserModel.getData().getUserId() + "" +
                scheduleId + action + writeBackUserModel.getData().getCompanyId() + 1 + "YOUR_SIGN_SALT"));
        map.put("sign", sign);
        BusApi.getInstance().changeTaskStatus(map, new RequestCallback<BusinessResponse>()
        {
            @Override
            public void onSuccess(BusinessResponse data)
            {
                if (!canUpdateUi()) return;
                if (data == null)
                {
                    return;
                }
                // Any code other than 1 shows the server message and reports an error, leaving the
                // local status unchanged.
                if (data.getCode() != 1)
                {
                    showToastShort(data.getMsg());
                    callback.onError(-1, "");
                    return;
                }
                // Action 0 marks the task running and starts LocationService; action 1 stops it
                // and marks the task done, as in checkAndChangeTaskStatus.
                if (action == 0)
                {
                    Intent intent = new Intent(getActivity(), LocationService.class);
                    intent.putExtra("scheduleId", scheduleId);
                    taskDetail.getData().setStatusCode(1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        getActivity().startForegroundService(intent);
                    }
                    else
                    {
                        getActivity().startService(intent);
                    }
                } else if (action == 1)
                {
                    Intent intent = new Intent(getActivity(), LocationService.class);
                    intent.putExtra("scheduleId", scheduleId);
                    getActivity().stopService(intent);
                    ((MainActivity) getActivity()).stopLocationService();
                    taskDetail.getData().setStatusCode(2);
                }
                if (data.getCode() == 1)
                {
                    callback.onSuccess(data);
                }

                if (TaskDetailForCustomLineFragment.this.dateChangeCallback != null)
                {
                    TaskDetailForCustomLineFragment.this.dateChangeCallback.onResult(null);
                }
            }

            @Override
            public void onError(int code, String msg)
            {
                if (!canUpdateUi()) return;
                showToastShort(R.string.no_net_work);
                callback.onError(code, msg);
            }
        });
    }

    public void changeSeekbarStatus(boolean arrived, String text)
    {
        this.arrived = arrived;
        if (tvSeekBarText == null)
        {
            return;
        }
        if (arrived)
        {
            tvSeekBarText.setText(text);
        }
        else
        {
            tvSeekBarText.setText("我已到站");
        }
        rlSeekbar.setBackground(getResources().getDrawable(R.drawable.bg_task_done));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The ticket-check dialog refreshes the passenger list after each checked ticket;
            // ClickFilter drops rapid repeat taps.
            case R.id.tv_check:  //检票
                if (!ClickFilter.getInstance().allowClick(v))
                {
                    return;
                }
                CheckTicketDialog.getInstance(getActivity()).show2(scheduleId, new CheckTicketDialog.OnCheckTicketListener() {
                    @Override
                    public void onTicketChecked() {
                        refreshPassagerList();
                    }
                });
                break;

            case R.id.ll_left:
                finish();
                break;

            // Both the station row and the "all stations" link open the station list in a dialog.
            case R.id.tv_station:  //弹出站点选择列表
            case R.id.tv_check_all_station:
                if (!ClickFilter.getInstance().allowClick(v))
                {
                    return;
                }
                stationHelper.showStationDialog(getActivity(), stationListContainer);
                break;

            // Navigates to the current station. It needs a chosen station and a location fix, and
            // asks for fine location first when it is missing.
            case R.id.iv_guide:
                if (currentStationIndex == -1 || stations == null || stations.get(currentStationIndex) == null)
                {
                    return;
                }
                if (currentLocation == null)
                {
                    showToastShort("正在定位，请稍后...");
                    return;
                }
                showToastShort("导航至" + stations.get(currentStationIndex).getStationName() + "，请稍后...");
                Map<String, Integer> permissionList = new HashMap<>();
                int resultCode = ContextCompat
                        .checkSelfPermission(getActivity().getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (resultCode != PackageManager.PERMISSION_GRANTED)
                {
                    permissionList.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.deny_perm_location);
                    //申请权限
                    PermissionHelper.requestPermissions(getActivity(), permissionList, (MainActivity) getActivity());
                    break;
                }
                // Same ready-or-initialise pattern as the station list's guide button, but here
                // the nodes are built outside a try block.
                if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited())
                {

                    BNRoutePlanNode sNode = new BNRoutePlanNode.Builder()
                            .latitude(currentLocation.getLatitude())
                            .longitude(currentLocation.getLongitude())
                            .name("当前位置")
                            .description("当前位置")
                            .coordinateType(0)
                            .build();

                    BNRoutePlanNode eNode = new BNRoutePlanNode.Builder()
                            .latitude(Double.parseDouble(stations.get(currentStationIndex).getLatitude()))
                            .longitude(Double.parseDouble(stations.get(currentStationIndex).getLongitude()))
                            .name(stations.get(currentStationIndex).getStationName())
                            .description(stations.get(currentStationIndex).getStationName())
                            .coordinateType(0)
                            .build();
                    RoutePlanHelper.startNavigation(getActivity(), sNode, eNode,0);
                }
                else
                {
                    stationHelper.initBaiduNavi(getActivity(), new IBaiduNaviManager.INaviInitListener()
                    {

                        @Override
                        public void onAuthResult(int i, String s)
                        {

                        }

                        @Override
                        public void initStart()
                        {

                        }

                        @Override
                        public void initSuccess()
                        {
                            BNRoutePlanNode sNode = new BNRoutePlanNode.Builder().latitude(currentLocation
                                    .getLatitude
                                            ()).longitude(currentLocation.getLongitude()).name("当前位置").description
                                    ("当前位置").coordinateType(0).build();

                            BNRoutePlanNode eNode = new BNRoutePlanNode.Builder().latitude(Double.parseDouble
                                    (stations.get
                                            (currentStationIndex).getLatitude())).longitude(Double.parseDouble
                                    (stations
                                            .get(currentStationIndex).getLongitude())).name(stations
                                    .get(currentStationIndex).getStationName())
                                    .description(stations.get(currentStationIndex).getStationName())
                                    .coordinateType(0)
                                    .build();
                            RoutePlanHelper.startNavigation(getActivity(), sNode, eNode,0);
                        }

                        @Override
                        public void initFailed(int i)
                        {

                        }
                    });
                }
                break;

            // Ticket selling needs a started task with a chosen station and a task that is not
            // free-boarding (upLineType 1).
            case R.id.tv_right_2:
                if (taskDetail == null || currentStationIndex == -1)
                {
                    showToastShort("当前任务没有开始");
                    break;
                }
                if(taskDetail.getData().getUpLineType() == 1){
                    showToastShort("任意点上车点不能卖票");
                    break;
                }

                // Selling is allowed only while running and at a boarding station; every alighting
                // station in stations is offered as a destination.
                if (taskDetail != null && taskDetail.getData().getStatusCode() == 1)
                {
                    if (taskDetail.getData().getStationList() != null && taskDetail.getData()
                            .getStationList().get(currentStationIndex).getUpDown() == 0)
                    {
                        List<TaskDetailModel.TaskDetailItem> lastDownStations = new ArrayList<>();
                        for (TaskDetailModel.TaskDetailItem item : stations)
                        {
                            if (item.getUpDown() == 1)
                            {
                                lastDownStations.add(item);
                            }
                        }
                        ((BaseFragmentActivity2) getActivity()).pushFragment(SellTicketFragment
                                .newInstance(scheduleId,
                                        stations.get(currentStationIndex),
                                        lastDownStations,
                                        canSell));
                    }
                    else
                    {
                        showToastShort("判断当前为下车点，不可以售票");
                    }
                }
                else
                {
                    showToastShort("当前任务没有开始或已经结束");
                }

                break;
        }
    }

    /**
     * Fetches the task detail and the passenger up/down list in parallel with the same signed map;
     * the page stays in its loading state until RoutePlanResultListener reports the route drawn.
     */
    @Override
    protected void loadData()
    {
        UserModel writeBackUserModel = UserManager.getInstance(BaseApplication.getAppInstance())
                .getUser();
        if (writeBackUserModel == null || writeBackUserModel.getData() == null)
        {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("userId", writeBackUserModel.getData().getUserId() + "");
        // The sign is userId, scheduleId and companyId joined in order, then the salt, hashed with
        // MD5 twice.
        String plainText = new StringBuffer().append(writeBackUserModel.getData().getUserId())
                .append(scheduleId )
                .append(writeBackUserModel.getData().getCompanyId())
                .append("YOUR_SIGN_SALT")
                .toString();
        String sign;
        map.put("scheduleId", scheduleId + "");
        map.put("companyId", writeBackUserModel.getData().getCompanyId() + "");
        sign = Md5Util.md5(Md5Util.md5(plainText));
        map.put("sign", sign);
        BusApi.getInstance().getTaskDetail(map, new RequestCallback<TaskDetailModel>()
        {
            @Override
            public void onSuccess(TaskDetailModel data)
            {
                if (!canUpdateUi()) return;
                if (data == null || data.getData() == null)
                {
                    onPageLoadingCompleted(LoadCompleteType.NOCONTENT);
                    return;
                }
                // A non-1 code shows the server message, but the returned data is still used
                // below.
                if (data.getCode() != 1)
                {
                    showToastShort(data.getMsg());
                }
                taskDetail = data;
                // The stations are appended, not replaced, and the adapter is cleared until the
                // final setItems below.
                stations.addAll(data.getData().getStationList());
                stationAdapter.clear();
                // When the terminal repeats and a fix is already known, stations are reordered by
                // distance from the current position; otherwise the first fix in LocationReceiver
                // does the same.
                if (currentLocation != null && stationHelper.isTerminalDuplicated(stations))
                {
                    stationHelper.sortStationsByDistance(stations, currentLocation);
                }
                // A task that is already running restarts LocationService if needed and hands it
                // the stations and this listener again.
                if (taskDetail.getData().getStatusCode() == 1)
                {

                    if (!LocationService.serviceRunning)
                    {
                        Intent intent = new Intent(getActivity(), LocationService.class);
                        intent.putExtra("scheduleId", scheduleId);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            getActivity().startForegroundService(intent);
                        }
                        else
                        {
                            getActivity().startService(intent);
                        }
                    }
                    LocationService.setTaskList(stations, scheduleId);
                    LocationService.setArriveListener(TaskDetailForCustomLineFragment.this);
                }
                // A task with no driver or another user's task becomes read-only: selling is
                // disabled and the seek bar area shows only a ticket-check button.
                if (taskDetail.getData()
                        .getDriverId() == 0 || writeBackUserModel.getData().getUserId() != taskDetail.getData()
                        .getDriverId())
                {
                    canSell = false;
                    seekBarShadow.setVisibility(View.GONE);
                    rlComplete.setVisibility(View.VISIBLE);
                    tvComplete.setVisibility(View.GONE);
                    tvCheckTicket.setVisibility(View.VISIBLE);
                    completeShadow.setVisibility(View.VISIBLE);
                    tvCheckTicket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckTicketDialog.getInstance(getActivity()).showDialog(scheduleId,true);
                        }
                    });
                }
                else
                {
                    canSell = true;
                }
                if (data.getData().getStatusCode() == 1)
                {
                    // Resumes at the last arrived station. changeMapStatus returns early here
                    // because the overlay is not drawn yet, and RoutePlanResultListener repeats
                    // the call once it is.
                    currentStationIndex = stationHelper.lastArrivedIndex(stations);
                    changeMapStatus(true, false);
                    refreshHandler.post(refreshRunnable);
                }
                else if (data.getData().getStatusCode() == 2)
                {
                    showCompleteView("已完成");
                }
                else if (data.getData().getStatusCode() == 3)
                {
                    showCompleteView("已取消");
                }
                else if (data.getData().getStatusCode() == 4)
                {
                    showCompleteView("已改派");
                }
                stationAdapter.setItems(stations);
                lineNameView.setText(data.getData().getLineName());
                sendTimeView.setText(data.getData().getSendDate() + " " + data.getData().getSendTime());
                scheduleNumberView.setText(data.getData().getScheduleNumber());
                // Runs last so location tracking and route planning start only after stations and
                // the header are set.
                initMap();
            }

            @Override
            public void onError(int code, String msg)
            {
                onPageLoadingCompleted(LoadCompleteType.NETWOEKERROR);
            }
        });

        BusApi.getInstance().getPassengerUpDownList(map, new RequestCallback<PassageListModel>()
        {
            @Override
            public void onSuccess(PassageListModel data)
            {
                if (!canUpdateUi()) return;
                if (data == null || data.getData() == null)
                {
                    return;
                }

                if (data.getCode() != 1)
                {
                    showToastShort(data.getMsg());
                }
                if (data.getData().getStationList().size() == 0)
                {
                    return;
                }
                // Stores the station models for later name lookups and shares them with
                // LocationService; the adapter first shows the first station model's orders.
                stationModels = data.getData().getStationList();
                LocationService.setStations(stationModels);
                passagerAdapter.addItems(data.getData().getStationList().get(0).getOrderList());
            }

            @Override
            public void onError(int code, String msg)
            {

            }
        });
    }

    /**
     * Called after a ticket is checked. It refetches the passenger list with the same signed
     * parameters as loadData and shows the orders of the station matching the current one by name.
     */
    public void refreshPassagerList()
    {
        final UserModel writeBackUserModel = UserManager.getInstance(BaseApplication
                .getAppInstance()).getUser();
        if (writeBackUserModel == null)
        {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("userId", writeBackUserModel.getData().getUserId() + "");
        String plainText = new StringBuffer().append(writeBackUserModel.getData().getUserId())
                .append(scheduleId)
                .append(writeBackUserModel.getData().getCompanyId())
                .append("YOUR_SIGN_SALT")
                .toString();
        String sign;
        map.put("scheduleId", scheduleId + "");
        map.put("companyId", writeBackUserModel.getData().getCompanyId() + "");
        sign = Md5Util.md5(Md5Util.md5(plainText));
        map.put("sign", sign);
        BusApi.getInstance().getPassengerUpDownList(map, new RequestCallback<PassageListModel>()
        {
            @Override
            public void onSuccess(PassageListModel data)
            {
                if (!canUpdateUi()) return;
                // Without a current station there is nothing to match, so the response is ignored.
                if (currentStationIndex < 0 || stations == null || stations.size() == 0)
                {
                    return;
                }
                if (data == null || data.getData() == null)
                {
                    return;
                }

                if (data.getCode() != 1)
                {
                    showToastShort(data.getMsg());
                }
                if (data.getData().getStationList().size() == 0)
                {
                    return;
                }
                stationModels = data.getData().getStationList();
                if (stationModels != null)
                {
                    for (StationModel stationModel : stationModels)
                    {
                        if (stationModel != null && stationModel.getStationName().equals(stations.get
                                (currentStationIndex).getStationName()) && stationModel.getOrderList() != null
                                && stationModel.getOrderList().size() > 0)
                        {
                            passagerAdapter.setItems(stationModel.getOrderList());
                            passagerAdapter.notifyDataSetChanged();
                            noContentView.setVisibility(View.GONE);
                            return;
                        }
                    }
                }
                passagerAdapter.setItems(new ArrayList<>());
                passagerAdapter.notifyDataSetChanged();
                noContentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int code, String msg)
            {

            }
        });
    }

    public void setIDateChangeCallback(ResultCallback callback)
    {
        dateChangeCallback = callback;
    }

    @Override
    public int getContainerLayoutId()
    {
        return R.layout.task_detail_for_cunstom_line;
    }

    @Override
    protected View getLoadingView()
    {
        View view = View.inflate(getActivity(), R.layout.view_loading, null);
        loadingMoveImage = (ImageView) view.findViewById(R.id.iv_move_loading);
        // The loading image slides from 145 dp to -80 dp over 2000 ms at a constant speed and
        // repeats until the loading view is removed.
        mValueAnimator = ObjectAnimator.ofFloat(loadingMoveImage, "translationX", DensityUtil.dp2px(getActivity(),
                145.0F), DensityUtil.dp2px(getActivity(), -80.0F));
        mValueAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mValueAnimator.setDuration(2000);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.start();
        return view;
    }

    @Override
    protected View getNetworkErrorView()
    {
        View view = View.inflate(getActivity(),
                R.layout.view_no_wifi, null);
        noWifiRefreshView = (TextView) view.findViewById(R.id.tv_no_wifi_refresh);
        noWifiRefreshView.setOnClickListener
                (new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Retry shows the loading view again and reruns the base class's load
                        // after 500 ms.
                        onPageLoadingCompleted(LoadCompleteType.LOADING);
                        handler.postDelayed(loadDataRunnable, 500);
                    }
                });
        return view;
    }

    @Override
    protected View getNoContentView()
    {
        View view = View.inflate(getActivity(),
                R.layout.view_no_content, null);
        knowTextView = (TextView) view.findViewById(R.id.tv_know);
        knowTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        return view;
    }

    /**
     * Called by LocationService with the station it detected. The seek bar label is chosen from
     * the index before it is replaced with the arrived station's index. The station is then marked
     * reported and the map refreshed without advancing.
     */
    @Override
    public void onArriveStation(TaskDetailModel.TaskDetailItem arriveStation)
    {
        if (stations == null || arriveStation == null) return;

        if (currentStationIndex == stations.size() - 1)
        {
            changeSeekbarStatus(true, "结束任务");
        }
        else
        {
            changeSeekbarStatus(true, "下一站");
        }

        if (tvDistance != null)
        {
            tvDistance.setText(Html.fromHtml("请" + stationHelper.wrapWithColor("验票", "#FF5252") +
                    "并提醒乘客系好安全带"));
        }

        currentStationIndex = stationHelper.indexOfStation(stations, arriveStation);
        stations.get(currentStationIndex).setRealArriveTime("has report");
        changeMapStationStatusAuto();
    }

    /**
     * Receives each fix every 3 seconds, updates the car marker with the sensor bearing and stores
     * the fix for distance, navigation and sorting.
     */
    public class LocationReceiver implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            if (location == null || mapView == null)
            {
                return;
            }

            locationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(bearing)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locationData);
            currentLocation = location;

            // One-time setup on the first fix: sort stations when the terminal repeats, centre the
            // map at zoom 18 and start route planning, so segments follow the final station order.
            if (firstLocation)
            {
                if (stationAdapter != null)
                {
                    //终点重复就按距离排列
                    if (stationHelper.isTerminalDuplicated(stations))
                    {
                        stationHelper.sortStationsByDistance(stations, currentLocation);
                        if (taskDetail != null && taskDetail.getData().getStatusCode() == 1)
                        {
                            // After sorting, a running task's position is recomputed, because
                            // indexes into stations have shifted.
                            currentStationIndex = stationHelper.lastArrivedIndex(stations);
                            changeMapStatus(true, false);
                        }
                    }

                    stationAdapter.setItems(stations);
                    stationAdapter.notifyDataSetChanged();
                }
                firstLocation = false;

                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_car);

                // The car icon replaces the default marker; both colours have zero alpha, so no
                // accuracy circle is visible.
                MyLocationConfiguration config = new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker, Color
                        .parseColor("#00ffffff"), Color
                        .parseColor("#00ffffff"));
                baiduMap.setMyLocationConfiguration(config);
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                routeThread.start();
            }
        }
    }

    /**
     * Each event updates only its own sensor's array and then recomputes bearing from both; the
     * next location fix picks up the new value.
     */
    final SensorEventListener sensorListener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            {
                magneticValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            {
                accelerometerValues = event.values;
            }
            bearing = stationHelper.computeAzimuth(accelerometerValues, magneticValues);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };

    public class RoutePlanResultListener implements OnGetRoutePlanResultListener
    {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result)
        {
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result)
        {
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult result)
        {
        }

        /**
         * Runs under routeLock. routeThread holds that lock from issuing a search until it calls
         * wait, so this notifyAll cannot fire before the thread is waiting.
         */
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result)
        {
            synchronized (routeLock)
            {
                // An empty result still wakes the thread so planning continues, but the page shows
                // no content. That segment is not added, so the count below stays short and no
                // overlay is drawn.
                if (result == null || result.getRouteLines() == null || result.getRouteLines().isEmpty())
                {
                    routeLock.notifyAll();
                    onPageLoadingCompleted(LoadCompleteType.NOCONTENT);
                    return;
                }
                DrivingRouteLine routeLine = result.getRouteLines().get(0);
                routeLines.add(routeLine);
                routeLock.notifyAll();
                // One segment per adjacent pair: 5 stations need 4 route lines before the overlay
                // is built, drawn and zoomed to fit.
                if (routeLines.size() == stations.size() - 1)
                {
                    overlayManager = new StationOverlayManager(baiduMap);
                    overlayManager.setStationItems(stations);
                    overlayManager.setRouteLines(routeLines);
                    overlayManager.drawOverlays();
                    overlayManager.zoomToFit();
                    Log.e("test: ", "onGetDrivingRouteResult2");
                    // This is the deferred resume for a running task, whose first call in loadData
                    // returned early without an overlay.
                    if (taskDetail != null && taskDetail.getData().getStatusCode() == 1)
                    {
                        changeMapStatus(true, false);
                    }
                    onPageLoadingCompleted(LoadCompleteType.OK);
                }
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult)
        {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult)
        {
        }
    }

    /**
     * Route overlay that returns null for its start and end icons; the stations are given to it
     * separately through setStationItems.
     */
    private class StationOverlayManager extends DrivingRouteOverlay
    {
        public StationOverlayManager(BaiduMap baiduMap)
        {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartIcon()
        {
            return null;
        }

        @Override
        public BitmapDescriptor getEndIcon()
        {
            return null;
        }
    }

    /**
     * Requests segments one at a time, from station i to i + 1, pausing on routeLock until the
     * listener has handled each result before moving on.
     */
    public class RouteQueryRunnable implements Runnable
    {

        @Override
        public void run()
        {
            LatLng startPoint = null;
            for (int i = 0; i < stations.size(); )
            {
                synchronized (routeLock)
                {
                    // The loop ends after the pair that reaches the last station; a list of 0 or 1
                    // stations issues no request.
                    if (i + 1 >= stations.size())
                    {
                        return;
                    }
                    LatLng endPoint = null;
                    try
                    {
                        double lat1 = Double.parseDouble(stations.get(i).getLatitude());
                        double addLon = Double.parseDouble(stations.get(i).getLongitude());
                        double lat2 = Double.parseDouble(stations.get(i + 1).getLatitude());
                        double addLonEnd = Double.parseDouble(stations.get(i + 1).getLongitude());
                        Log.e("test: ","addLat_addLon" +lat1+"_"+addLon + "addLatEnd_addLonEnd"+lat2+"_"+ addLonEnd);

                        LatLng firstPoint = new LatLng(lat1, addLon);
                        endPoint = new LatLng(lat2, addLonEnd);

                        // 后续路段从上一段的终点开始规划
                        if (i == 0)
                        {
                            stationHelper.searchDrivingRoute(firstPoint, endPoint, routePlanSearch);
                        } else
                        {
                            stationHelper.searchDrivingRoute(startPoint, endPoint, routePlanSearch);
                        }
                        try
                        {
                            // wait releases routeLock so the listener can enter; the finally block
                            // records this segment's end as the next segment's start even if the
                            // wait is interrupted.
                            routeLock.wait();
                        } finally
                        {
                            startPoint = endPoint;
                        }
                    } catch (InterruptedException e)
                    {
                        // Interruption from onDestroy ends the thread.
                        return;
                    } catch (Exception e)
                    {
                        if (getActivity() != null)
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onPageLoadingCompleted(LoadCompleteType.NOCONTENT);
                                }
                            });
                        }
                    }
                    i += 1;
                }
            }
        }
    }

    /**
     * Stops every source of callbacks: the location client, sensors, the refresh ticks,
     * LocationService's arrival listener and the route search. It also interrupts routeThread so a
     * thread blocked in wait exits.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (locationClient != null)
        {
            locationClient.stop();
        }
        if (mapView != null)
        {
            mapView.onDestroy();
        }
        if (baiduMap != null)
        {
            baiduMap.setMyLocationEnabled(false);
        }
        CheckTicketDialog.getInstance(getActivity()).dismissTips();
        refreshHandler.removeCallbacks(refreshRunnable);
        if (sensorManager != null)
        {
            sensorManager.unregisterListener(sensorListener);
        }
        if (locationClient != null)
        {
            locationClient.unRegisterLocationListener(locationListener);
        }
        LocationService.clearArriveListener();
        if (routePlanSearch != null)
        {
            routePlanSearch.destroy();
        }
        routeThread.interrupt();
    }

    /**
     * Assigned in initUi; posted only after a task is running and removed in onDestroy.
     */
    private Runnable refreshRunnable;
}
