/*
 * Foreground service that tracks the bus during a schedule with the Baidu location SDK. It uploads
 * the position at most once every 30 seconds and reports arrival at the next unreported stop once
 * within 100 metres of it. onStartCommand enters the foreground and, given a nonzero scheduleId,
 * starts the location client; each fix then goes through LocationReceiver to checkArrival and
 * reportLocation. Task items, stations, schedule id, listener and the reporting flag are static,
 * so screens set them through static setters and they outlive any one instance. requestStop takes
 * effect only after the next successful upload.
 */
package com.weltarex.bus.business.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.framework.model.BusinessResponse;
import com.weltarex.bus.business.framework.util.DateFormatUtil;
import com.weltarex.bus.business.manager.MapRouteHelper;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.StationModel;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.model.UserModel;
import com.weltarex.bus.business.util.Md5Util;
import com.weltarex.bus.business.util.speech.SpeechHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationService extends Service {

    /**
     * Created in onCreate; startTracking, stopLocating and onDestroy all dereference it, so they
     * rely on onCreate having run.
     */
    public LocationClient locationClient = null;

    private LocationReceiver locationListener = new LocationReceiver();

    // 定位上报时间
    private long lastReportTime;

    // 静音播放器
    private MediaPlayer quietPlayer;

    /**
     * Returned from onBind so a bound component can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();

    // 调度id
    private static int scheduleId;

    /**
     * Ordered stops for the current schedule; checkArrival walks it from the start and looks only
     * at the first item without a real arrival time.
     */
    private static List<TaskDetailModel.TaskDetailItem> taskItems;

    /**
     * Used only for the passenger counts in the spoken notice; if setStations passes null, no
     * notice is spoken.
     */
    private static List<StationModel> stations = new ArrayList<>();

    private static BDLocation lastLocation;

    /**
     * True while an arrival report is in flight; checkArrival ignores every fix until a callback
     * clears it, so one stop is not sent twice at once.
     */
    private static boolean reporting = false;

    private static MapRouteHelper sharedState = new MapRouteHelper();

    /**
     * A single static listener; it stays set until clearArriveListener or the next
     * setArriveListener call.
     */
    private static ArriveStationListener arriveListener;

    /**
     * Set true by onStartCommand and false by requestStop or onDestroy.
     */
    public static boolean serviceRunning;

    /**
     * Pending stop: set by requestStop and consumed in the upload success callback, which then
     * stops the client; onStartCommand clears it, so a restart cancels a pending stop.
     */
    public static boolean stopRequested = false;

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    /**
     * Called only after the server accepts an automatic arrival report, once the item has been
     * marked as reported.
     */
    public interface ArriveStationListener {
        void onArriveStation(TaskDetailModel.TaskDetailItem taskItem);
    }

    /***
     * 接收定位结果消息
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Arrival is checked on every fix, before the throttle, so stop detection is not
            // limited by the 30-second upload interval.
            checkArrival(location);
            // lastReportTime starts at 0, so the first fix always uploads; it advances only on a
            // successful upload, so after a failure the next fix tries again.
            if (System.currentTimeMillis() - lastReportTime < 30000) {
                return;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            reportLocation(latitude, longitude);

            // Saved only on fixes that reached the upload step.
            lastLocation = location;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        // Listener and options are set here, but the client is not started until startTracking.
        configureClient();
    }

    public void configureClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll is Baidu's latitude/longitude system; both the uploaded position and the
        // checkArrival distance use coordinates in this system.
        option.setCoorType("bd09ll");
        //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备

        option.setScanSpan(30 * 1000); // 30s上报

        /***
         * 设置是否使用gps，默认false
         * 使用高精度和仅用设备两种定位模式的，参数必须设置为true
         */
        option.setOpenGps(true);
        option.setLocationNotify(true);     //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(false);   //可选，定位SDK内部是一个service，并放到了独立进程。
        // 设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(false);   //可选，设置是否收集Crash信息，默认收集，即参数为false
        // 5 * 60 * 1000 = 300000 ms, that is five minutes.
        option.setWifiCacheTimeOut(5 * 60 * 1000);  //可选，统计wifi缓存的过期时间
        option.setEnableSimulateGps(false);

        locationClient.setLocOption(option);
    }

    /**
     * Returns without sending when there is no logged-in user data. The signature is MD5 applied
     * twice to userId, scheduleId, latitude, longitude and companyId joined in that order with a
     * fixed key appended, so the server has to join them in the same order.
     */
    public void reportLocation(double latitude, double longitude) {
        UserModel model = UserManager.getInstance(BaseApplication.getAppInstance()).getUser();
        if (model == null
                || model.getData() == null) {
            return;
        }

        final Map requestParams = new HashMap();
        requestParams.put("userId", model.getData().getUserId() + "");
        requestParams.put("scheduleId", scheduleId + "");
        // Both here and in the signature, doubles are rendered as Double.toString does, e.g. 31.2
        // becomes "31.2", so the parameter and the signed text agree.
        requestParams.put("latitude", latitude + "");
        requestParams.put("longitude", longitude + "");
        requestParams.put("companyId", model.getData().getCompanyId() + "");

        String sign;
        sign = new StringBuffer().append(model.getData().getUserId())
                .append(scheduleId)
                .append(latitude).append(longitude).append(model.getData().getCompanyId())
                .append("YOUR_SIGN_KEY").toString();
        sign = Md5Util.md5(sign);
        sign = Md5Util.md5(sign);
        requestParams.put("sign", sign);

        BusApi.uploadLocation(requestParams, new RequestCallback<BusinessResponse>() {

            @Override
            public void onSuccess(BusinessResponse data) {
                // Only a successful upload resets the 30-second throttle window.
                lastReportTime = System.currentTimeMillis();
                // A pending requestStop is carried out here, so stopping waits for the next
                // successful upload, up to about 30 seconds.
                if (stopRequested) {
                    stopRequested = false;
                    stopLocating();
                }
            }

            @Override
            public void onError(int state, String msg) {

            }
        });


    }

    /**
     * Reports arrival for the first unreported item when the fix is within 100 metres of it. Only
     * that item is checked: if it is farther away the loop breaks, so stops are reported strictly
     * in list order. Example: A already reported, B at 150 m, C at 20 m; A is skipped, B fails the
     * distance test, and nothing is reported for C.
     */
    public void checkArrival(BDLocation location) {
        // 站点处理
        if (reporting) {
            return;
        }
        // A null or empty task list makes this a no-op.
        if (getTaskList() == null || getTaskList().size() <= 0) {
            return;
        }

        List<TaskDetailModel.TaskDetailItem> taskItems = getTaskList();
        LatLng d = new LatLng(location.getLatitude(), location.getLongitude());
        for (final TaskDetailModel.TaskDetailItem item : taskItems) {
            // An item counts as reported when its real arrival time is non-null and non-empty;
            // reportArrival sets it on success.
            if (item.getRealArriveTime() != null && !item.getRealArriveTime().equals("")) {
                // 如果已报过站,继续找下去
                continue;
            }
            // Station coordinates are parsed from strings, so a null or non-numeric value throws
            // here, inside the location callback.
            LatLng s = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item
                    .getLongitude()));

            double distance = DistanceUtil.getDistance(d, s);
            // A result of -1 is treated as an invalid distance; otherwise 100 metres or more means
            // the bus has not arrived yet.
            if (distance == -1 || distance >= 100) {
                // 两点间距不小于100,不推送
                break;
            }

            // 创建站点步骤
            reportArrival(item);
            break;
        }
    }

    /**
     * Sends the arrival step for one item, signed with MD5 applied twice to reportType, stationId,
     * orderId, scheduleId, userId and companyId in that order plus the fixed key. Returns without
     * sending and without setting reporting when there is no user data.
     */
    public void reportArrival(TaskDetailModel.TaskDetailItem item) {
        UserModel model = UserManager.getInstance(BussinessApplication.getAppInstance()).getUser();
        if (model == null || model.getData() == null) {
            return;
        }

        final Map requestParams = new HashMap();
        requestParams.put("stationId", item.getStationId() + "");
        requestParams.put("scheduleId", scheduleId + "");
        requestParams.put("userId", model.getData().getUserId() + "");
        requestParams.put("companyId", model.getData().getCompanyId() + "");
        // The arrival time is the device's current time when the request is built, not the time of
        // the fix.
        requestParams.put("arriveDateTime", DateFormatUtil.formatNow());
        requestParams.put("reportType", item.getReportType() + "");
        requestParams.put("orderId", item.getOrderId() + "");

        String sign = new StringBuffer().append(item.getReportType()).append(item
                .getStationId())
                .append(item.getOrderId()).append(scheduleId)
                .append(model.getData().getUserId()).append(model.getData().getCompanyId())
                .append("YOUR_SIGN_KEY").toString();
        sign = Md5Util.md5(sign);
        sign = Md5Util.md5(sign);
        requestParams.put("sign", sign);

        // Set before the request so checkArrival pauses until either callback clears it.
        reporting = true;

        BusApi.changeStationStep(requestParams, new RequestCallback<BusinessResponse>() {
            @Override
            public void onSuccess(BusinessResponse data) {
                reporting = false;
                // Code 1 means accepted; on any other code the item stays unreported, so a later
                // fix within range can send it again.
                if (data != null && data.getCode() == 1) {
                    if (item != null) {
                        // Any non-empty value marks the item as reported for checkArrival.
                        item.setRealArriveTime("has report");

                        if (arriveListener != null) {
                            arriveListener.onArriveStation(item);
                        }

                        // Uses the static stations list set through setStations.
                        speakStationNotice(item, stations);
                    }

                } else {
                    Toast.makeText(BussinessApplication.getTopActivity(), "自动报站失败！", Toast
                            .LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(int state, String msg) {
                reporting = false;
            }
        });
    }

    /**
     * Builds and speaks a notice: upDown 0 selects the boarding text, any other value the
     * alighting text. The passenger count comes from the first station whose name equals the
     * item's station name; with no match it stays 0. Example: item "X" with upDown 0 and a station
     * "X" with count 5 yields the boarding text with the count 5.
     */
    public static void speakStationNotice(TaskDetailModel.TaskDetailItem item, List<StationModel>
            stationList){
        if (item == null || stationList == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        if (item.getUpDown() == 0) {
            // 本站上车
            sb.append("当前到达上车点" + item.getStationName());
            String countStr = "，本站上车人数0";
            if (stationList != null) {
                STATION_LIST_LABEL:
                for (StationModel station : stationList) {
                    if (station != null && station.getStationName().equals(item.getStationName())) {
                        countStr = "，本站上车人数" + station.getStationPassageCount();
                        break STATION_LIST_LABEL;
                    }
                }
            }
            sb.append(countStr).append("人，请开始检票");
        }else{
            // 本站下车
            sb.append("到达下车点" + item.getStationName());
            String countStr = "，本站下车人数0";
            if (stationList != null) {
                STATION_LIST_LABEL:
                for (StationModel station : stationList) {
                    if (station != null && station.getStationName().equals(item.getStationName())) {
                        countStr = "，本站下车人数" + station.getStationPassageCount();
                        break STATION_LIST_LABEL;
                    }
                }
            }
            sb.append(countStr).append("人，请提醒乘客有序下车，注意安全，不要遗漏行李物品");
        }
        // 语音提示
        SpeechHelper.getInstance().speak(sb.toString());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Every start clears the stop flag and enters the foreground before other work, as required
     * after startForegroundService on Android O and later. Both branches use notification id 110,
     * so repeated starts reuse the same notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopRequested = false;
        serviceRunning = true;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundCompat();
        } else {
            Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器
            Intent nfIntent = new Intent(this, MainActivity.class); //点击后跳转到主页面
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)) // 设置PendingIntent
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon)) // 设置下拉列表中的图标(大图标)
                    .setContentTitle("程易行App") // 设置下拉列表里的标题
                    .setSmallIcon(R.mipmap.app_icon) // 设置状态栏内的小图标
                    .setContentText("程易行") // 设置通知内容
                    .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

            Notification notification = builder.build();
            startForeground(110, notification);
        }
        // A null intent, as delivered when the system restarts this sticky service, or a missing
        // id does not start the client.
        if (intent != null && intent.getIntExtra("scheduleId", 0) != 0) {
            this.startTracking(intent.getIntExtra("scheduleId", 0));
        }

        // 播放静音音频
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && quietPlayer == null) {
            quietPlayer = MediaPlayer.create(this, R.raw.quietness);
            quietPlayer.setLooping(true);
            quietPlayer.start();
        }

        // START_STICKY lets the system recreate the service after killing it, calling
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    /**
     * Marked for N, but the body runs only on O and later because of the inner check; the channel
     * id doubles as a readable name.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void startForegroundCompat() {
        final String CHANNEL_ID = "程易行";
        final String CHANNEL_DESC = "程易行正在运行...";
        final String CHANNEL_INST_NAME = "程易行正在运行...";
        final String CHANNEL_INST_TEXT = "服务正在运行...";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(CHANNEL_ID, CHANNEL_DESC,
                    android.app.NotificationManager.IMPORTANCE_HIGH);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setContentTitle(CHANNEL_INST_NAME);
            builder.setContentText(CHANNEL_INST_TEXT);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.mipmap.app_icon);//必须包含图标，否则报错
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap
                    .app_icon));
            builder.setAutoCancel(true);
            android.app.Notification notification = builder.build();
            startForeground(110, notification);
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        // 向系统注册通知渠道，注册后不能改变重要性以及其他通知行为
        NotificationManager notificationManager = (NotificationManager) getSystemService
                (NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Overwrites the static schedule id used by every later upload and arrival report, then starts
     * the location client.
     */
    public void startTracking(int scheduleId) {
        LocationService.scheduleId = scheduleId;
        locationClient.start();
    }

    /**
     * Stops nothing directly; a running service stops its client only after the next successful
     * upload, and if no upload succeeds, locating goes on.
     */
    public static void requestStop() {
        stopRequested = true;
        serviceRunning = false;
    }

    /**
     * The service and its foreground notification stay up. quietPlayer is released but keeps its
     * reference, so a later onStartCommand will not create a new player.
     */
    public void stopLocating() {
        locationClient.stop();
        // 关闭播放器
        if (quietPlayer != null) {
            quietPlayer.release();
        }
    }

    /**
     * Keeps the caller's list by reference, and reportArrival marks its items in place, so the
     * caller sees those changes.
     */
    public static void setTaskList(List<TaskDetailModel.TaskDetailItem> taskList,
                                   int scheduleId) {
        LocationService.scheduleId = scheduleId;
        taskItems = taskList;
    }

    public static void setStations(List<StationModel> stations) {
        LocationService.stations = stations;
    }

    public static List<TaskDetailModel.TaskDetailItem> getTaskList() {
        return taskItems;
    }

    public static void setArriveListener(ArriveStationListener listener) {
        arriveListener = listener;
    }

    public static void clearArriveListener() {
        arriveListener = null;
    }

    /**
     * Stops and unregisters the client and releases the player; the static task, station and
     * listener fields are left as they were.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        locationClient.stop();
        locationClient.unRegisterLocationListener(locationListener);
        // 关闭播放器
        if (quietPlayer != null) {
            quietPlayer.release();
        }
        serviceRunning = false;
    }
}
