/*
 * Shows one scheduled bus task to its driver. It takes the task from the fragment arguments and
 * asks the server for its detail, building the detail from the task item instead when the request
 * fails. Either path then fills the station list and header and sets up a map with live location
 * and a compass heading. A slide-to-confirm bar sends a signed start or end request; on success it
 * starts or stops LocationService, moves the local status code forward and notifies
 * dateChangeCallback. The first location fix starts a background thread that requests a driving
 * route for each pair of consecutive stations, one at a time, waiting on a shared lock that the
 * route callback releases; once every gap has a route, the overlay is drawn. Tapping a station
 * offers external map apps or a web map for navigation.
 */
package com.weltarex.bus.business.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.adapter.PlaceListAdapter;
import com.weltarex.bus.business.activity.BaseFragmentActivity2;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.dialog.ConfirmDialog;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.listener.ResultCallback;
import com.weltarex.bus.business.manager.CheckTicketDialog;
import com.weltarex.bus.business.manager.MapAppLauncher;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.manager.route.DrivingRouteOverlay;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.model.TaskModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.service.LocationService;
import com.weltarex.bus.business.util.Md5Util;
import com.weltarex.bus.business.view.VerificationSeekBar;
import com.weltarex.bus.business.view.slidepannel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for station row taps itself; view clicks registered with this are handled in onClick.
 */
public class TaskDetailFragment extends BaseFragment2 implements AdapterView.OnItemClickListener {
    //定位数据
    private MyLocationData myLocationData;
    //地图管理类
    BaiduMap baiduMap;

    //地图
    @BindView(R.id.bmapView)
    MapView mapView;

    //列表
    @BindView(R.id.listview)
    ListView mListView;

    //左上第一个图标布局
    @BindView(R.id.ll_left)
    LinearLayout llLeftTitle;
    //后退图标
    @BindView(R.id.iv_left)
    ImageView ivLeft;

    //右上第一个图标布局
    @BindView(R.id.ll_right)
    LinearLayout llRightTitle;
    //第一个图标右侧文字
    @BindView(R.id.tv_right)
    TextView tvRight;
    //乘客列表图标
    @BindView(R.id.iv_right)
    ImageView ivRight;
    //task标题
    @BindView(R.id.tv_task_title)
    TextView tvTaskTitle;
    //title时间
    @BindView(R.id.tv_time)
    TextView tvTitleTime;
    //订单号
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    //标题
    @BindView(R.id.tv_title)
    TextView tvTitle;
    //司机人工验票
    @BindView(R.id.tv_check)
    TextView tvCheckTicketByDirver;
    //车辆人工验票
    @BindView(R.id.tv_check_ticket)
    TextView tvCheckTicket;
    //司机人工验票布局
    @BindView(R.id.rl_check)
    RelativeLayout rlCheck;
    //已完成 或者 已取消布局
    @BindView(R.id.rl_complete)
    RelativeLayout rlComplete;
    //左侧已完成，已取消
    @BindView(R.id.tv_complete_tag)
    TextView tvCompleted;
    //右侧完成时间
    @BindView(R.id.tv_complete_time)
    TextView tvCompletedTime;

    //滑动布局的根视图
    @BindView(R.id.scroll_rl_view)
    RelativeLayout scrollContainerView;

    //滑动listView
    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout slidingUpPanelLayout;

    //发车滑动指示条（开始行程，结束行程）整个布局
    @BindView(R.id.rl_seekBar)
    RelativeLayout rlSeekbar;

    //滑动条
    @BindView(R.id.sb_progress)
    VerificationSeekBar seekBar;

    //滑动提示文字
    @BindView(R.id.tv_seek_text)
    TextView tvSeekBarText;

    //百度定位辅助类
    LocationClient locationClient;

    /**
     * Taken from the task item in initUi and left at 0 when there is no argument. It is sent with
     * every request and passed to LocationService and the passenger list.
     */
    private int scheduleId;

    PlaceListAdapter stationAdapter;

    /**
     * Stays true until the first location fix, which does the one-time marker setup, moves the
     * camera and starts the route thread.
     */
    boolean firstLocation = true;

    RoutePlanSearch routePlanSearch = null;

    private Sensor accelerometerSensor, magneticSensor;

    /**
     * Each array is replaced by the event's values array on every sensor event, not copied into.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticValues = new float[3];
    /**
     * Heading in degrees used as the location marker's direction; it stays 90 until a sensor event
     * arrives.
     */
    float azimuth = 90;

    //定位监听对象
    LocationReceiver locationReceiver = new LocationReceiver();
    //路线监听对象
    RoutePlanResultListener routeResultListener = new RoutePlanResultListener();
    //站点集合
    List<TaskDetailModel.TaskDetailItem> stationList = new ArrayList<>();

    private TaskModel.TaskModelItem taskItem;

    /**
     * Starts as an empty model, so callers check getData() for null before reading status or
     * times.
     */
    private TaskDetailModel detailModel = new TaskDetailModel();

    private ResultCallback dateChangeCallback;

    /**
     * Monitor shared by the route thread and the route result listener: the thread waits on it
     * after each request, and the listener calls notifyAll when a result arrives.
     */
    private Object lock = new Object();

    /**
     * A Thread can be started only once, so routeThread is started only from the first location
     * fix.
     */
    RouteDrawTask routeDrawTask = new RouteDrawTask();
    Thread routeThread = new Thread(routeDrawTask);

    /**
     * Latest fix, used as the origin when a station is opened in the web map.
     */
    private BDLocation lastLocation;

    /**
     * Driving routes in arrival order; the overlay is drawn once there is one per gap between
     * stations.
     */
    private List<DrivingRouteLine> routeLines = new ArrayList<>();

    private SensorManager sensorManager;

    /**
     * The task item is stored as a Serializable under "taskModel", the same key initUi reads it
     * back with.
     */
    public static TaskDetailFragment newInstance(TaskModel.TaskModelItem taskItem) {
        TaskDetailFragment taskDetailFragment = new TaskDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("taskModel", taskItem);
        taskDetailFragment.setArguments(args);
        return taskDetailFragment;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // A missing or null task leaves scheduleId at 0 and taskItem null, so the error path
            // of loadData has nothing to copy.
            taskItem = (TaskModel.TaskModelItem) arguments.getSerializable("taskModel");
            if (taskItem != null) {
                scheduleId = taskItem.getScheduleId();
            }
        }

        // Both title areas and both ticket check views send their clicks to onClick below.
        llRightTitle.setVisibility(View.VISIBLE);
        llLeftTitle.setVisibility(View.VISIBLE);
        tvCheckTicketByDirver.setOnClickListener(this);
        tvCheckTicket.setOnClickListener(this);
        llLeftTitle.setOnClickListener(this);
        llRightTitle.setOnClickListener(this);

        ivLeft.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
        ivRight.setImageDrawable(getResources().getDrawable(R.drawable.icon_passager));
        tvRight.setText("乘客列表");
        tvTitle.setText("任务详情");

        // Starts empty; loadData fills it from stationList once detail arrives or the local
        // fallback runs.
        stationAdapter = new PlaceListAdapter(getContext(), new ArrayList<TaskDetailModel.TaskDetailItem>());
        stationAdapter.setGuideListener(new PlaceListAdapter.OnGuideClickListener() {
            @Override
            public void onGuideClick(final int position, TaskDetailModel.TaskDetailItem taskItem) {

            }
        });
        mListView.setAdapter(stationAdapter);
        mListView.setOnItemClickListener(this);

        // Slide-to-confirm bar; only a release near the end triggers a status change.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("", "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("", "");
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

                // A release counts only within 10 steps of the end. With a max of 100, releasing
                // at 89 just resets, while 90 or more goes on to the request.
                if (seekBar.getProgress() < seekBar.getMax() - 10) {
                    //未滑到底则复位
                    seekBar.setProgress(0);
                } else {
                    // Reset on success too, so the bar always returns to the start whatever the
                    // server answers.
                    seekBar.setProgress(0);

                    if (detailModel == null || detailModel.getData() == null) {
                        return;
                    }
                    // Captured as a final local before the request because the callback changes
                    // detailModel's status and must branch on the value at slide time.
                    final int statusCode = detailModel.getData().getStatusCode();
                    //0为开始发车，1为结束发车
                    int action = -1;
                    if (statusCode == 0) {

                        // Departure is parsed from the send date and send time joined by a space.
                        // Starting is refused while more than startBeforeTime minutes remain: with
                        // 30 allowed minutes, departure 45 minutes away gives 2,700,000 ms >
                        // 1,800,000 ms and a toast, while 20 minutes away passes.
                        long departureTime = DensityUtil.parseDateTime(detailModel.getData().getSendDate() + " " + detailModel.getData().getSendTime());
                        if (departureTime - System.currentTimeMillis() > detailModel.getData().getStartBeforeTime() * 60 * 1000) {
                            showToastShort("距离发车时间" + detailModel.getData().getStartBeforeTime() + "分钟才可以开始发车");
                            return;
                        }

                        action = 0;
                    } else if (statusCode == 1) {
                        action = 1;
                    }

                    Map<String, String> params = new HashMap<>();
                    // Nothing is sent when no user is logged in.
                    UserModel userModel = UserManager.getInstance(BussinessApplication.getAppInstance()).getUser();

                    if (userModel == null) {
                        return;
                    }

                    params.put("userId", "" + userModel.getData().getUserId());
                    params.put("scheduleId", "" + scheduleId);
                    params.put("action", action + "");
                    params.put("companyId", userModel.getData().getCompanyId() + "");
                    params.put("force", "0");


                    // The sign input is userId, scheduleId, action, companyId and the force flag
                    // 0, joined with no separators and followed by a constant. For user 7,
                    // schedule 12, action 0 and company 3 the prefix is "712030".
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(userModel.getUserId())
                            .append(scheduleId)
                            .append(action)
                            .append(userModel.getData().getCompanyId())
                            .append(0)
                            .append("SIGN_SECRET_PLACEHOLDER");

                    // MD5 is applied twice; the server has to hash the same string the same way
                    // for the sign to match.
                    String md5After = Md5Util.md5(Md5Util.md5(stringBuffer.toString()));
                    params.put("sign", md5After);

                    BusApi.changeTaskStatus(params, new RequestCallback<BusinessResponse>() {
                        @Override
                        public void onSuccess(BusinessResponse model) {

                            // The response may arrive after the fragment has left the screen, so
                            // it is dropped unless the UI can still be updated.
                            if (!canUpdateUi()) return;

                            if (model == null) {
                                return;
                            }

                            // Code 0 is a refusal; only the server message is shown and nothing
                            // local changes.
                            if (model.getCode() == 0) {
                                showToastShort(model.getMsg());
                                return;
                            }

                            // Code 2 means the server judges the vehicle not at the terminus.
                            // Cancel does nothing; OK repeats the end request with force set
                            // through forceChangeStatus(1).
                            if (model.getCode() == 2) {
                                new ConfirmDialog(getActivity()).setMessage("系统判断你还没有到达终点，是否确认要结束？").setCancelListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                    }
                                }).setOkListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        forceChangeStatus(1);
                                    }
                                }).show();
                                return;
                            }

                            // Any other code is treated as success and advances the trip by the
                            // status captured at slide time.
                            if (statusCode == 0) {
                                //开始行程服务
                                Intent intent = new Intent(getActivity(), LocationService.class);
                                // LocationService gets the schedule id so its reports belong to
                                // this task.
                                intent.putExtra("scheduleId", scheduleId);
                                //适配8.0系统后台获取定位在后台的服务方法
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // From API level O on, a background start has to go through
                                    // startForegroundService.
                                    getActivity().startForegroundService(intent);

                                } else {
                                    getActivity().startService(intent);
                                }

                                // The status is advanced locally instead of reloading, so the bar
                                // switches to "end trip" at once.
                                detailModel.getData().setStatusCode(1);
                            } else if (statusCode == 1) {
                                //结束行程服务
                                Intent intent1 = new Intent(getActivity(), LocationService.class);
                                intent1.putExtra("scheduleId", scheduleId);
                                // Ending stops the service directly and also through the host,
                                // which the cast requires to be MainActivity.
                                getActivity().stopService(intent1);
                                ((MainActivity) getActivity()).stopLocationService();
                                detailModel.getData().setStatusCode(2);
                            }
                            // Tells the owner that task data changed; the callback gets null, not
                            // the new model.
                            if (dateChangeCallback != null) {
                                dateChangeCallback.onResult(null);
                            }
                            // Redraws the bar or completion area from the status just set.
                            initSeekBarStatus();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // Any request failure shows the no-network message, whatever the code.
                            showToastShort(R.string.no_net_work);
                        }
                    });

                }
            }
        });
    }

    //强制改变司机任务行程状态
    public void forceChangeStatus(int action) {

        // Same request as the slider but with force "1", and the sign carries 1 in the force
        // position. Here only code 1 counts as success; every other code shows the server message.
        Map<String, String> params = new HashMap<>();
        UserModel userModel = UserManager.getInstance(BussinessApplication.getAppInstance()).getUser();

        if (userModel == null) {
            return;
        }

        params.put("userId", "" + userModel.getData().getUserId());
        params.put("scheduleId", "" + scheduleId);
        params.put("action", action + "");
        params.put("force", "1");
        params.put("companyId", userModel.getData().getCompanyId() + "");

        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(userModel.getUserId())
                .append(scheduleId)
                .append(action)
                .append(userModel.getData().getCompanyId())
                .append(1)
                .append("SIGN_SECRET_PLACEHOLDER");

        String md5After = Md5Util.md5(Md5Util.md5(stringBuffer.toString()));
        params.put("sign", md5After);

        BusApi.getInstance().changeTaskStatus(params, new RequestCallback<BusinessResponse>() {
            @Override
            public void onSuccess(BusinessResponse model) {

                if (!canUpdateUi()) return;
                if (model == null) {
                    return;
                }

                if (model.getCode() != 1) {
                    showToastShort(model.getMsg());
                    return;
                }

                // Mirrors the slider's success branch: action 0 starts LocationService and sets
                // status 1; action 1 stops it and sets status 2.
                if (action == 0) {
                    //开始行程服务
                    Intent intent = new Intent(getActivity(), LocationService.class);
                    intent.putExtra("scheduleId", scheduleId);
                    // Here the status is set before the service starts, unlike the slider path;
                    // both end with status 1.
                    detailModel.getData().setStatusCode(1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(intent);
                    } else {
                        getActivity().startService(intent);
                    }
                } else if (action == 1) {
                    //结束行程服务
                    Intent intent1 = new Intent(getActivity(), LocationService.class);
                    intent1.putExtra("scheduleId", scheduleId);
                    getActivity().stopService(intent1);
                    ((MainActivity) getActivity()).stopLocationService();
                    detailModel.getData().setStatusCode(2);
                }
                if (dateChangeCallback != null) {
                    dateChangeCallback.onResult(null);
                }
                // Refreshes the bar after the forced change, as the slider path does.
                initSeekBarStatus();
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView needs the fragment's lifecycle calls passed through to it.
        mapView.onResume();
    }

    /**
     * Called from both result paths of loadData, after detailModel and stationList are set. It
     * registers the location client, both sensors and the route listener, which onDestroy later
     * releases.
     */
    public void initMap() {

        mapView.removeViewAt(1);
        mapView.showScaleControl(false);
        // Hides the built-in scale and zoom controls so only the map and the car marker remain.
        mapView.showZoomControls(false);

        //获取平台的地图管理器
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //开启定位图层
        baiduMap.setMyLocationEnabled(true);

        // Reserves 300dp at the bottom, so centering and zoom-to-fit use only the area above it.
        baiduMap.setViewPadding(0, 0, 0, DensityUtil.dpToPx(getActivity(), 300));

        //初始化定位
        locationClient = new LocationClient(getActivity());
        // Each fix goes to locationReceiver, which updates the marker and handles the first-fix
        // setup.
        locationClient.registerLocationListener(locationReceiver);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开GPS
        option.setCoorType("bd09ll");//设置坐标类型
        // A fix every 5000 ms, so the marker and lastLocation refresh about every five seconds.
        option.setScanSpan(5000);//设置发起定位表示的间隔为5s
        option.setWifiCacheTimeOut(5 * 60 * 1000);//5分钟内不重复获取WiFi状态

        locationClient.setLocOption(option);

        //开启定位
        locationClient.start();

        //获取传感器管理服务
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Both sensors feed one listener; the heading needs a reading from each.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 加速度

        // 为系统的方向传感器注册监听器
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // 磁场

        sensorManager.registerListener(sensorListener, accelerometerSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorListener, magneticSensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        // Route searches made by drawLine report back to routeResultListener.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(routeResultListener);
    }

    /**
     * 更新手机方向信息-
     */
    private void updateAzimuth() {

        // Builds a rotation matrix from the latest accelerometer and magnetic readings. values[0]
        // from getOrientation is the azimuth in radians, converted to degrees in the range -180 to
        // 180.
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues,
                magneticValues);
        SensorManager.getOrientation(R, values);

        azimuth = (float) Math.toDegrees(values[0]);
    }

    /**
     * Stores the reading for the sensor that fired, then recomputes the heading from both latest
     * arrays. Until the magnetic sensor reports, magneticValues holds its initial zeros.
     */
    final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {// 判断当前是加速度传感器在调用
                accelerometerValues = event.values;
            }
            updateAzimuth();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    //画线
    public void drawLine(LatLng startLoc, LatLng endLoc) {
        // Only starts an asynchronous driving search; the result comes back through
        // onGetDrivingRouteResult, which also wakes the route thread.
        PlanNode start = PlanNode.withLocation(startLoc);
        PlanNode end = PlanNode.withLocation(endLoc);
        routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(start)
                .to(end));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back area closes this fragment.
            case R.id.ll_left:
                finish();
                break;
            case R.id.ll_right:
                ((BaseFragmentActivity2) getActivity()).pushFragment(PassagerListFragment.newInstance(scheduleId));
                break;
            case R.id.tv_check:
            // Both ticket check views open the same dialog for this schedule, with false as the
            // second argument.
            case R.id.tv_check_ticket:
                CheckTicketDialog.getInstance(getActivity()).showDialog(scheduleId, false);
                break;
        }
    }

    @Override
    protected void loadData() {

        // Nothing is loaded, and the map is not set up, when no user is logged in.
        UserModel userModel = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();

        if (userModel == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userModel.getData().getUserId());
        StringBuffer stringBuffer = new StringBuffer();
        // This sign leaves out action and force: it hashes userId, scheduleId and companyId plus
        // the constant, again with MD5 twice.
        stringBuffer.append(userModel.getUserId())
                .append(scheduleId)
                .append(userModel.getData().getCompanyId())
                .append("SIGN_SECRET_PLACEHOLDER");

        params.put("scheduleId", scheduleId + "");
        params.put("companyId", userModel.getData().getCompanyId() + "");
        String md5After = Md5Util.md5(Md5Util.md5(stringBuffer.toString()));
        params.put("sign", md5After);
        BusApi.getInstance().getTaskDetail(params, new RequestCallback<TaskDetailModel>() {
            @Override
            public void onSuccess(TaskDetailModel model) {

                if (!canUpdateUi()) return;
                // An empty body returns before any UI or map setup.
                if (model == null || model.getData() == null) {
                    return;
                }

                // A code other than 1 only shows the message; the returned data is still used
                // below.
                if (model.getCode() != 1) {
                    showToastShort(model.getMsg());
                }

                // The stations are appended to stationList, and the adapter is cleared and
                // refilled from that list. The route thread later reads the same list.
                stationList.addAll(model.getData().getStationList());

                stationAdapter.clear();
                stationAdapter.addItems(stationList);
                // Must be set before initSeekBarStatus and initView, which both read detailModel.
                detailModel = model;

                initSeekBarStatus();
                // The completion time is shown only when the server sends a non-empty value.
                if (model.getData().getCompletedTime() != null && !model.getData().getCompletedTime().equals("")) {
                    tvCompletedTime.setText(model.getData().getCompletedTime());
                }
                initView();
                initMap();
            }

            @Override
            public void onError(int code, String msg) {
                // The fallback builds detail from the task item passed in the arguments, so no
                // completion time is set.
                loadDataFromLocal(taskItem);
                stationAdapter.addItems(stationList);
                initSeekBarStatus();
                initView();
                initMap();
            }
        });
    }

    public void initView() {

        // Only the header fields are filled here; status-dependent views are handled by
        // initSeekBarStatus.
        if (detailModel == null || detailModel.getData() == null) {
            return;
        }
        if (tvTaskTitle != null) {
            tvTaskTitle.setText(detailModel.getData().getLineName());
        }
        if (tvTitleTime != null) {
            tvTitleTime.setText(detailModel.getData().getSendTime());
        }
        if (tvTitleTime != null) {
            tvOrderNum.setText(detailModel.getData().getScheduleNumber());
        }
    }

    /**
     * Copies the list-screen fields of the task into a fresh detail object and sets it as the data
     * of the existing detailModel. Stations are also appended to stationList for the adapter and
     * the route thread.
     */
    public void loadDataFromLocal(TaskModel.TaskModelItem taskModel) {
        if (taskModel == null) {
            return;
        }

        if (taskModel.getStationList() != null) {
            stationList.addAll(taskModel.getStationList());
        }

        TaskDetailModel detailModelInner = new TaskDetailModel();
        detailModelInner.setScheduleId(taskModel.getScheduleId());
        detailModelInner.setLineName(taskModel.getLineName());
        detailModelInner.setStatusCode(taskModel.getStatusCode());
        detailModelInner.setScheduleNumber(taskModel.getScheduleNumber());
        detailModelInner.setSendDate(taskModel.getSendDate());
        detailModelInner.setStatusDesc(taskModel.getStatusDesc());
        detailModelInner.setStationList(taskModel.getStationList());
        detailModelInner.setSendTime(taskModel.getSendTime());
        detailModelInner.setCheckerId(taskModel.getCheckerId());
        detailModelInner.setDriverId(taskModel.getDriverId());
        detailModel.setData(detailModelInner);

    }

    /**
     * With a driver id, the status picks the view: 0 shows "start trip" and 1 shows "end trip" on
     * the bar. 2, 3 and 4 show the completion area labelled completed, cancelled or reassigned.
     * With driver id 0 the completion area is shown without its tag or time, and only the ticket
     * check view stays visible. Other status codes change nothing.
     */
    public void initSeekBarStatus() {
        if (detailModel.getData().getDriverId() != 0) {
            if (detailModel == null || tvSeekBarText == null) {
                return;
            }
            if (detailModel.getData().getStatusCode() == 0) {
                tvSeekBarText.setText("开始行程");
                rlSeekbar.setBackground(getResources().getDrawable(R.drawable.bg_send_code));
            } else if (detailModel.getData().getStatusCode() == 1) {
                tvSeekBarText.setText("结束行程");
                rlSeekbar.setBackground(getResources().getDrawable(R.drawable.bg_task_done));

            } else if (detailModel.getData().getStatusCode() == 2) {
                rlComplete.setVisibility(View.VISIBLE);
                rlCheck.setVisibility(View.GONE);
                tvCheckTicket.setVisibility(View.GONE);
                tvCompleted.setVisibility(View.VISIBLE);
                tvCompleted.setText("已完成");
                tvCompletedTime.setVisibility(View.VISIBLE);

            } else if (detailModel.getData().getStatusCode() == 3) {
                rlComplete.setVisibility(View.VISIBLE);
                rlCheck.setVisibility(View.GONE);
                tvCheckTicket.setVisibility(View.GONE);
                tvCompleted.setVisibility(View.VISIBLE);
                tvCompleted.setText("已取消");
                tvCompletedTime.setVisibility(View.VISIBLE);

            } else if (detailModel.getData().getStatusCode() == 4) {
                rlComplete.setVisibility(View.VISIBLE);
                rlCheck.setVisibility(View.GONE);
                tvCheckTicket.setVisibility(View.GONE);
                tvCompleted.setVisibility(View.VISIBLE);
                tvCompleted.setText("已改派");
                tvCompletedTime.setVisibility(View.VISIBLE);

            }
        } else {
            rlComplete.setVisibility(View.VISIBLE);
            rlCheck.setVisibility(View.GONE);
            tvCheckTicket.setVisibility(View.VISIBLE);
            tvCompleted.setVisibility(View.GONE);
            tvCompletedTime.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the resources set up in initMap, then the check ticket dialog's tips.
        super.onDestroy();

        if (locationClient != null) {
            //停止定位
            locationClient.stop();
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        if (routePlanSearch != null) {
            // Destroying the search ends route callbacks for this fragment.
            routePlanSearch.destroy();
        }

        //释放地图资源
        if (mapView != null) {
            mapView.onDestroy();
        }

        if (baiduMap != null) {
            // Disables the location layer once the map is no longer in use.
            baiduMap.setMyLocationEnabled(false);
        }

        // Dismisses any tips the check ticket dialog is still showing.
        CheckTicketDialog.getInstance(getActivity()).dismissTips();
    }

    //定位自己位置监听器
    public class LocationReceiver implements BDLocationListener {

        /**
         * Runs for each fix, about every 5 seconds. It pushes position, accuracy radius and the
         * current sensor heading to the map marker. On the first fix only, it sets the car icon,
         * centers the camera and starts routeThread.
         */
        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {

            // A fix is ignored unless both the location and the map view are present.
            if (bdLocation != null && mapView != null) {

                //赋值
                myLocationData = new MyLocationData.Builder()//
                        .accuracy(bdLocation.getRadius())//
                        .direction(azimuth)
                        .latitude(bdLocation.getLatitude())//
                        .longitude(bdLocation.getLongitude())//
                        .build();

                //设置定位数据
                baiduMap.setMyLocationData(myLocationData);
                // Kept for onItemClick, which needs a start point for the web map.
                lastLocation = bdLocation;
                if (firstLocation) {
                    firstLocation = false;
                    BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_car);

                    // Both colors are fully transparent, so only the car icon shows and the
                    // accuracy circle is invisible.
                    MyLocationConfiguration config = new MyLocationConfiguration(
                            MyLocationConfiguration.LocationMode.NORMAL, true,
                            mCurrentMarker, Color.parseColor("#00ffffff"), Color.parseColor("#00ffffff"));

                    baiduMap.setMyLocationConfiguration(config);

                    //构建经纬度对象
                    LatLng centerLatLng = new LatLng(bdLocation.getLatitude() - 0.002, bdLocation.getLongitude());
                    //设置中心位置
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Zoom 18 frames the streets around the car on the first fix.
                    builder.target(centerLatLng).zoom(18.0f);

                    //移动到中心
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    //开始画线
                    routeThread.start();
                }
            }
        }
    }

    //画线线程
    public class RouteDrawTask implements Runnable {

        /**
         * Requests one driving route per gap between consecutive stations, each time waiting until
         * the listener has handled the previous result. With 4 stations it requests 0→1, 1→2 and
         * 2→3, then returns at i = 3. A latitude or longitude string that is not a number throws
         * NumberFormatException and ends the thread.
         */
        @Override
        public void run() {

            // An empty list is only logged; the loop below then does nothing.
            if (stationList.size() == 0) {
                Log.e("taskDetailItems", "size:0");
            }
            LatLng previousEndLoc = null;
            for (int i = 0; i < stationList.size(); i++) {
                synchronized (lock) {
                    if (i + 1 >= stationList.size()) {
                        return;
                    }
                    // Station coordinates are stored as strings and parsed on every iteration.
                    double addLat = Double.parseDouble(stationList.get(i).getLatitude());
                    double addLon = Double.parseDouble(stationList.get(i).getLongitude());

                    double addLatEnd = Double.parseDouble(stationList.get(i + 1).getLatitude());
                    double addLonEnd = Double.parseDouble(stationList.get(i + 1).getLongitude());

                    Log.e("test: ", "addLat_addLon" + addLat + "_" + addLon + "addLatEnd_addLonEnd" + addLatEnd + "_" + addLonEnd);
                    LatLng stationLoc = new LatLng(addLat, addLon);
                    LatLng stationEndLoc = new LatLng(addLatEnd, addLonEnd);
                    // After the first gap, the start is the previous gap's end point, which holds
                    // the same coordinates as station i.
                    if (i == 0) {
                        drawLine(stationLoc, stationEndLoc);
                    } else {
                        drawLine(previousEndLoc, stationEndLoc);
                    }

                    //等待路线结果回调后再画下一段
                    try {
                        // wait releases the lock, so the listener can enter its synchronized block
                        // and call notifyAll; interrupts and other exceptions are swallowed.
                        lock.wait();
                    } catch (Exception e) {
                    }
                    previousEndLoc = stationEndLoc;
                }

            }

        }
    }

    //画线回调
    public class RoutePlanResultListener implements OnGetRoutePlanResultListener {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        /**
         * Runs for each drivingSearch. A null or empty result still wakes the waiting thread but
         * adds no line. In that case routeLines never reaches stationList.size() - 1, and the
         * overlay is not drawn.
         */
        @Override
        public void onGetDrivingRouteResult(final DrivingRouteResult drivingRouteResult) {

            synchronized (lock) {
                if (drivingRouteResult == null || drivingRouteResult.getRouteLines() == null
                        || drivingRouteResult.getRouteLines().isEmpty()) {
                    lock.notifyAll();
                    return;
                }

                //获取路径规划数据,
                DrivingRouteLine routeLine = drivingRouteResult.getRouteLines().get(0);
                MarkerlessRouteOverlay drivingRouteOverlay = new MarkerlessRouteOverlay(baiduMap);
                routeLines.add(routeLine);
                Log.e("test: ", "onGetDrivingRouteResult");
                // Wakes the route thread, but it can only take the lock again once this block
                // exits.
                lock.notifyAll();
                // Draws once there is a line for every gap: with 4 stations that is after the
                // third result. The overlay gets all lines and stations, then zooms the map to fit
                // them.
                if (routeLines.size() == stationList.size() - 1) {
                    drivingRouteOverlay.setStationItems(stationList);
                    drivingRouteOverlay.setRouteLines(routeLines);
                    drivingRouteOverlay.drawOverlays();
                    drivingRouteOverlay.zoomToFit();
                    Log.e("test: ", "onGetDrivingRouteResult2");
                }

            }

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }

    }

    /**
     * Route overlay that supplies no start or end icon to the DrivingRouteOverlay base.
     */
    private class MarkerlessRouteOverlay extends DrivingRouteOverlay {

        public MarkerlessRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return null;
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return null;
        }

    }

    /**
     * The callback is called with null after each successful status change.
     */
    public void setIDateChangeCallback(ResultCallback callback) {
        this.dateChangeCallback = callback;
    }

    /**
     * With no map app installed and a known location, the chooser offers only a web map entry, and
     * its callback opens a web route from lastLocation to the station. Otherwise the chooser lists
     * the installed apps, and the chosen name picks the launcher, each given the station's
     * longitude then latitude. With no app and no fix yet, the chooser is shown with the empty or
     * null list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        if (stationList == null) {
            return;
        }
        // The position comes from the adapter, which holds the same items as stationList.
        if (stationList.get(position) == null) {
            return;
        }

        List<String> installedMapApps = MapAppLauncher.getInstalledMapApps(getActivity());
        if ((installedMapApps == null || installedMapApps.size() == 0) && lastLocation != null) {
            if (installedMapApps == null) {
                installedMapApps = new ArrayList<>();
            }
            // Adds the web map as the only choice when no map app is installed.
            installedMapApps.add("网页地图");
            MapAppLauncher.showMapChooser(getActivity(),
                    installedMapApps,
                    stationList.get(position).getStationName(), new ResultCallback<String>() {
                        @Override
                        public void onResult(String o) {
                            MapAppLauncher.openBaiduWeb(getActivity(),
                                    stationList.get(position).getLongitude(),
                                    stationList.get(position).getLatitude(),
                                    lastLocation.getLongitude() + "",
                                    lastLocation.getLatitude() + "");
                        }
                    });
            return;
        }
        MapAppLauncher.showMapChooser(getActivity(),
                installedMapApps,
                stationList.get(position).getStationName(), new ResultCallback<String>() {
                    @Override
                    public void onResult(String o) {
                        // Names other than these three do nothing.
                        if (o.equals("百度地图")) {
                            MapAppLauncher.openBaiduMap(getActivity(),
                                    stationList.get(position).getLongitude(),
                                    stationList.get(position).getLatitude());
                        } else if (o.equals("高德地图")) {
                            MapAppLauncher.openAmap(getActivity(),
                                    stationList.get(position).getLongitude(),
                                    stationList.get(position).getLatitude());
                        } else if (o.equals("腾讯地图")) {
                            MapAppLauncher.openTencentMap(getActivity(),
                                    stationList.get(position).getLongitude(),
                                    stationList.get(position).getLatitude());
                        }
                    }
                });

    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.fra_task_detail_container;
    }
}
