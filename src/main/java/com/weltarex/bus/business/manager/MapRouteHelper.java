/*
 * Collects map and station helpers for a route screen built on the Baidu map and navigation SDKs.
 * They cover azimuth from sensor readings, route search, station markers, navigation startup, a
 * bottom dialog that hosts a caller's view, and list utilities over TaskDetailItem stations. The
 * list methods share one convention: items are in route order, and getIndex groups stations, so a
 * repeated index at the start or end marks a group of start or terminal stations.
 * sortStationsByDistance and isTerminalDuplicated read that convention, lastArrivedIndex and
 * indexOfStation find positions in the same list, and announceStation speaks arrival text using
 * counts from a separate StationModel list.
 */
package com.weltarex.bus.business.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.framework.util.DensityUtil;
import com.weltarex.bus.business.model.StationModel;
import com.weltarex.bus.business.model.TaskDetailModel;
import com.weltarex.bus.business.util.FileUtils;
import com.weltarex.bus.business.util.speech.SpeechHelper;

import java.util.ArrayList;
import java.util.List;

public class MapRouteHelper {

    /**
     * Wraps text in an HTML font tag for a caller that renders HTML. Neither value is escaped.
     */
    public String wrapWithColor(String txt, String colorStr) {
        return "<font color='" + colorStr + "'>" + txt + "</font>";
    }

    /**
     * gravity and magnetic are the latest accelerometer and magnetometer vectors. The rotation
     * matrix is turned into orientation angles, and element 0 (azimuth, in radians within -π..π)
     * is converted to degrees, so the result lies in -180..180; for example, -π/2 gives -90.
     */
    public float computeAzimuth(float[] gravity, float[] magnetic) {
        float[] rotaionR = new float[9];
        SensorManager.getRotationMatrix(rotaionR, null, gravity, magnetic);
        // 方位角
        float[] V = new float[3];
        SensorManager.getOrientation(rotaionR, V); //(azimuth, pitch and roll)
        float mDirection = (float) Math.toDegrees(V[0]); //为方向角

        return mDirection;
    }

    /**
     * 开始规划路线
     */
    public void searchDrivingRoute(LatLng startPos, LatLng endPos, RoutePlanSearch mSearch) {
        // The search is asynchronous: results arrive through whatever result listener the caller
        // registered on mSearch, not from this method.
        PlanNode start = PlanNode.withLocation(startPos);
        PlanNode end = PlanNode.withLocation(endPos);

        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(start)
                .to(end));
    }

    /**
     * 为站点设置位置标记
     */
    public Overlay addStationMarker(BaiduMap mMapView, double latitude, double longitude, int up) {

        // Any up value other than 0 selects the down icon. The camera is animated to the station
        // before the marker is added, and the returned Overlay is the caller's handle for removing
        // the marker later.
        LatLng addressPos = new LatLng(latitude, longitude);
        //定义Maker坐标点
        BitmapDescriptor bitmap = null;
        //构建Marker图标
        if (up == 0) {
            bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_line_up);
        } else {
            bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_line_down);
        }
        // A zIndex of 100 draws this marker above overlays with lower z values.
        MarkerOptions option = new MarkerOptions()
                .position(addressPos)
                .icon(bitmap)
                .zIndex(100);
        //在地图上添加Marker，并显示
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(addressPos);
        mMapView.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        return mMapView.addOverlay(option);
    }

    /**
     * Only initSuccess is forwarded to listener; auth results, init start and failure are only
     * logged, so a caller waiting on listener hears nothing when init fails. TTS setup starts only
     * after the listener has been told of success.
     */
    public void initBaiduNavi(final Activity activity, final IBaiduNaviManager.INaviInitListener listener) {
        BaiduNaviManagerFactory.getBaiduNaviManager().init(activity,
                FileUtils.getExternalStoragePath(), "com.weltarex.bus.business", new IBaiduNaviManager.INaviInitListener() {

                    @Override
                    public void onAuthResult(int status, String msg) {
                        Log.e("BaiduNavi_onAuthResult", msg);
                    }

                    @Override
                    public void initStart() {
                        Log.e("BaiduNavi_initStart", "");
                    }

                    @Override
                    public void initSuccess() {
                        if (listener != null) listener.initSuccess();
                        BaiduNaviManagerFactory.getTTSManager().initTTS(activity,
                                FileUtils.getExternalStoragePath(), "com.weltarex.bus.business", "YOUR_TTS_APP_ID");
                        Log.e("BaiduNavi_initSuccess", "success");
                    }

                    @Override
                    public void initFailed(int errorCode) {
                        Log.e("BaiduNavi_initFailed", errorCode + "");
                    }
                });
    }

    /**
     * Holds the most recent station dialog; each showStationDialog call replaces it with a new
     * one.
     */
    private static Dialog stationDialog;

    /**
     * Moves view into a new bottom-sheet dialog. A view can have only one parent, so it is first
     * detached from any current parent. On cancel the container drops it again, so the same view
     * can be passed in on the next call. Any exception is logged, and the dialog may then not
     * appear.
     */
    public void showStationDialog(final Activity activity, View view) {
        try {
            AlertDialog.Builder ab = null;
            final int style = R.style.ActionSheetDialogStyle;
            ab = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(activity, style) : new AlertDialog.Builder(activity);
            stationDialog = ab.create();

            LayoutInflater inflater = LayoutInflater.from(activity);
            View contentView = inflater.inflate(R.layout.view_station_dialog, null);
            final LinearLayout container = (LinearLayout) contentView.findViewById(R.id.ll_container);
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            if (view.getParent() == null) {
                container.addView(view);
            } else {
                ViewGroup vg = (ViewGroup) view.getParent();
                if (vg != null) {
                    vg.removeView(view);
                }
                container.addView(view);
            }

            ImageView tv_cancel = (ImageView) contentView.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stationDialog.cancel();
                }
            });

            stationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    container.removeAllViews();
                }
            });
            // Showing is skipped while the activity is finishing, but the window setup below still
            // runs on the unshown dialog.
            if (activity != null && !activity.isFinishing()) {

                stationDialog.show();
            }

            final Window win = stationDialog.getWindow();
            // Clearing these flags lets the window take focus and raise the soft keyboard for
            // inputs inside view. The input mode then asks for the keyboard to be shown.
            win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            win.setGravity(Gravity.BOTTOM);

            /*** set full width**/
            win.setContentView(contentView);
            // The content is set on the window after show, and the width is set to the full screen
            // width with no offset from the bottom edge.
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.y = 0;
            lp.width = DensityUtil.getScreenWidth(activity);
            win.setAttributes(lp);
        } catch (Exception e) {
            Log.e("", "");
        }
    }

    /**
     * Reports a duplicated group at either end. It returns true if the first item has index 1 and
     * the second shares it, or if the last two items share an index. For example, indices
     * [1,1,2,3] give true from the start check, [2,3,4,4] give true from the end check, and
     * [1,2,3] give false; a null list or a single item gives false.
     */
    public boolean isTerminalDuplicated(List<TaskDetailModel.TaskDetailItem> linearStations) {
        if (linearStations != null && linearStations.size() > 1) {
            if (linearStations.get(0).getIndex() == 1) {
                if (linearStations.get(0).getIndex() == linearStations.get(1).getIndex()) {
                    return true;
                }
            }
            if (linearStations.get(linearStations.size() - 1).getIndex() == linearStations.get(linearStations.size() - 2).getIndex()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds boarding text when getUpDown is 0 and alighting text otherwise. The passenger count
     * comes from the first StationModel whose name equals the station's name, or is 0 when none
     * matches, and the text is then handed to the speech helper.
     */
    public static void announceStation(TaskDetailModel.TaskDetailItem station, List<StationModel> taskInfoModels) {
        if (station == null || taskInfoModels == null) return;
        StringBuffer text = new StringBuffer();
        if (station.getUpDown() == 0) {
            text.append("当前到达上车点" + station.getStationName());
            int up_persons = 0;
            if (taskInfoModels != null) {
                for (StationModel item : taskInfoModels) {
                    if (item != null && item.getStationName().equals(station.getStationName())) {
                        up_persons = item.getStationPassageCount();
                        break;
                    }
                }
            }
            text.append("，本站上车人数" + up_persons + "人，请开始检票");
        } else {
            int down_persons = 0;
            text.append("到达下车点" + station.getStationName());
            if (taskInfoModels != null) {
                for (StationModel item : taskInfoModels) {
                    if (item != null && item.getStationName().equals(station.getStationName())) {
                        down_persons = item.getStationPassageCount();
                        break;
                    }
                }
            }
            text.append("，本站下车人数" + down_persons + "人，请提醒乘客有序下车，注意安全，不要遗漏行李物品");
        }
        SpeechHelper.getInstance().speak(text.toString());
    }

    /**
     * 最后一次检票的站点
     */
    public int lastArrivedIndex(List<TaskDetailModel.TaskDetailItem> stationItems) {
        // Returns the position of the last item with a non-empty real arrival time, scanning the
        // whole list so earlier gaps don't matter. For example, times [set, set, empty, set,
        // empty] give 3. An empty list or one with no arrivals gives -1, but a null list gives 0.
        if (stationItems == null) {
            return 0;
        }
        int index = 0, lastArrived = -1;
        for (TaskDetailModel.TaskDetailItem tti : stationItems) {
            if (tti.getRealArriveTime() != null && !tti.getRealArriveTime().equals("")) {
                lastArrived = index;
            }
            index++;
        }
        return lastArrived;
    }

    /**
     * 是该站点在列表中的顺序
     */
    public int indexOfStation(List<TaskDetailModel.TaskDetailItem> list, TaskDetailModel.TaskDetailItem station) {
        // Matches by getStationId and returns the first match's position. If the loop ends without
        // a break, index equals list.size() and -1 is returned.
        if (list == null || station == null) {
            return -1;
        }
        int index = 0;
        for (TaskDetailModel.TaskDetailItem item : list) {
            if (item.getStationId() == station.getStationId()) {
                break;
            }
            index++;
        }
        return index < list.size() ? index : -1;
    }

    /**
     * 对站点根据距当前位置的距离排序
     * 特殊处理：起点与终点的Index需要单独排序
     */
    public void sortStationsByDistance(List<TaskDetailModel.TaskDetailItem> taskDetailItems, BDLocation myLocation) {
        // Reorders taskDetailItems in place. Items sharing the first item's index form the start
        // group. Items sharing the last item's index form the end group, but only if the last two
        // match each other and differ from the start index. Middle items keep their order. Each
        // group is ordered nearest-neighbour: the start group begins from myLocation, and the end
        // group begins from the last start station picked. For example, indices [1,1,2,3,3] become
        // [start pair by distance, 2, end pair by distance].
        if (taskDetailItems == null || taskDetailItems.size() == 0 || myLocation == null) {
            return;
        }
        List<TaskDetailModel.TaskDetailItem> list = taskDetailItems;
        TaskDetailModel.TaskDetailItem mNearStation;
        List<TaskDetailModel.TaskDetailItem> lastList = new ArrayList<>();
        List<TaskDetailModel.TaskDetailItem> firstList = new ArrayList<>();
        int lastIndex = list.get(list.size() - 1).getIndex();
        int firstIndex = list.get(0).getIndex();
        for (TaskDetailModel.TaskDetailItem item : list) {
            if (item.getIndex() == firstIndex) {
                firstList.add(item);
            }
        }
        if (list.size() > 1 && lastIndex != firstIndex) {
            if (list.get(list.size() - 1).getIndex() == list.get(list.size() - 2).getIndex()) {
                for (TaskDetailModel.TaskDetailItem item : list) {
                    if (item.getIndex() == lastIndex) {
                        lastList.add(item);
                    }
                }
            }
        }
        // The snapshot lets the catch block restore the exact input order if a latitude or
        // longitude string fails to parse or anything else throws mid-sort.
        List<TaskDetailModel.TaskDetailItem> originalList = new ArrayList<>(list);
        // removeAll drops every item equal to a group member, wherever it sits in the list.
        list.removeAll(firstList);
        list.removeAll(lastList);
        try {
            List<TaskDetailModel.TaskDetailItem> resultFirstList = new ArrayList<>();
            List<TaskDetailModel.TaskDetailItem> resultLastList = new ArrayList<>();
            int index = firstList.size();
            mNearStation = null;
            for (int i = 0; i < index; i++) {
                LatLng p1 = null;
                double min = Double.MAX_VALUE;
                // The first pick measures from the device, and later picks measure from the
                // station just chosen. The group therefore forms a greedy chain rather than a sort
                // by distance from the device.
                if (i == 0) {
                    p1 = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());  //，没有选择站点，至当前位置的距离
                } else if (mNearStation != null) {
                    p1 = new LatLng(Double.parseDouble(mNearStation.getLatitude()), Double
                            .parseDouble(mNearStation.getLongitude()));
                } else {
                    p1 = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                }

                for (TaskDetailModel.TaskDetailItem m : firstList) {
                    LatLng p2 = new LatLng(Double.parseDouble(m.getLatitude()), Double
                            .parseDouble(m.getLongitude()));
                    double mi = DistanceUtil.getDistance(p1, p2);
                    if (min > mi) {
                        mNearStation = m;
                        min = mi;
                    }
                }
                // Removing the pick shrinks the candidates, which is why the loop count was fixed
                // in index beforehand.
                firstList.remove(mNearStation);
                resultFirstList.add(mNearStation);
            }
            // continues from the last station picked for the first group
            index = lastList.size();
            for (int i = 0; i < index; i++) {
                LatLng p1 = null;
                if (mNearStation != null) {
                    p1 = new LatLng(Double.parseDouble(mNearStation.getLatitude()), Double
                            .parseDouble(mNearStation.getLongitude()));
                } else {
                    p1 = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                }
                double min = Double.MAX_VALUE;
                for (TaskDetailModel.TaskDetailItem m : lastList) {
                    LatLng p2 = new LatLng(Double.parseDouble(m.getLatitude()), Double
                            .parseDouble(m.getLongitude()));
                    double mi = DistanceUtil.getDistance(p1, p2);
                    if (min > mi) {
                        mNearStation = m;
                        min = mi;
                    }
                }
                lastList.remove(mNearStation);
                resultLastList.add(mNearStation);
            }

            // The start group goes back at the front and the end group at the back, around the
            // untouched middle.
            list.addAll(0, resultFirstList);
            list.addAll(resultLastList);
        } catch (Exception e) {
            list.clear();
            list.addAll(originalList);
        }
    }

}
