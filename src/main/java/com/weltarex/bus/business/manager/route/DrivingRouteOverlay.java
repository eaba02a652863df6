/*
 * Turns a list of driving route segments into Baidu map markers and polylines, one start marker,
 * one end marker and one route line per segment. RouteOverlayManager.drawOverlays calls
 * buildOverlayOptions to put them on the map, so setRouteLines and setStationItems must be called
 * first. Marker icons depend on the segment's position and on each station item's upDown value.
 * onPolylineClick and setRouteFocused switch focus on the polylines held in the inherited overlays
 * list.
 */
package com.weltarex.bus.business.manager.route;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.model.TaskDetailModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于显示驾车路线覆盖物
 */
public class DrivingRouteOverlay extends RouteOverlayManager {
    /**
     * Holds one DrivingRouteLine per segment, in travel order. setRouteLines replaces the whole
     * list, and it is read only when buildOverlayOptions runs.
     */
    private List<DrivingRouteLine> routeLines = new ArrayList<DrivingRouteLine>();

    /**
     * 构造函数
     *
     * @param map 该类所使用的 BaiduMap 对象
     */
    public DrivingRouteOverlay(BaiduMap map) {
        super(map);
    }

    /**
     * Read by segment position: segment i, when i > 0, reads item i's upDown value. With two or
     * more segments, this list therefore needs at least as many entries as routeLines.
     */
    List<TaskDetailModel.TaskDetailItem> stationItems = new ArrayList<>();
    boolean focused = false;

    @Override
    public List<OverlayOptions> buildOverlayOptions() {
        List<OverlayOptions> result = new ArrayList<>();
        int lineIndex = 0;
        //起点与终点 分段 驾车路线 标注覆盖物
        for (DrivingRouteLine line : routeLines) {
            //标注覆盖物
            BitmapDescriptor startIcon = null;
            BitmapDescriptor endIcon = null;
            // With three segments: segment 0 gets icon_start and a hidden icon_end_round end;
            // segment 1 gets an upDown-based start (0 gives icon_start_round, anything else
            // icon_end_round) and a hidden end; segment 2 gets an upDown-based start and a visible
            // icon_finish. A single segment gets icon_start and icon_finish.
            if (lineIndex == 0) {
                startIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
                if (routeLines.size() == 1) {
                    endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_finish);
                } else {
                    endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_end_round);
                }
            } else if (lineIndex == routeLines.size() - 1) {
                if (stationItems.get(lineIndex).getUpDown() == 0) {
                    startIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_start_round);
                } else {
                    startIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_end_round);
                }
                endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_finish);
            } else {
                if (stationItems.get(lineIndex).getUpDown() == 0) {
                    startIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_start_round);
                } else {
                    startIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_end_round);
                }
                endIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_end_round);
            }
            if (line.getStarting() != null) {
                // A non-null getStartIcon() override replaces the computed icon on every segment.
                // zIndex 10 keeps markers above the route line, which sits at 0.
                MarkerOptions markerOptions = new MarkerOptions().position(line.getStarting().getLocation())
                        .icon(getStartIcon() != null ? getStartIcon() : startIcon).zIndex(10);
                result.add(markerOptions);
            }
            if (line.getTerminal() != null) {
                // Only the final segment's terminal marker is visible. The others are still added,
                // hidden, so they remain in overlays and in the marker list used by zoomToFit.
                if (lineIndex == routeLines.size() - 1) {
                    MarkerOptions markerOptions = new MarkerOptions().position(line.getTerminal().getLocation())
                            .icon(getEndIcon() != null ? getEndIcon() : endIcon).zIndex(10);
                    result.add(markerOptions);
                } else {
                    MarkerOptions markerOptions = new MarkerOptions().position(line.getTerminal().getLocation())
                            .icon(getEndIcon() != null ? getEndIcon() : endIcon).zIndex(10).visible(false);
                    result.add(markerOptions);
                }
            }

            if (line.getAllStep() != null && line.getAllStep().size() > 0) {
                // 取折线，用于画轨迹线
                List<DrivingRouteLine.DrivingStep> steps = line.getAllStep();
                int n = steps.size();
                List<LatLng> wayPoints = new ArrayList<LatLng>();
                List<Integer> mTextureIndexList = new ArrayList<Integer>();
                // Each step but the last adds all its way points except the final one, and the
                // last step adds all of its points. For example, steps with 3, 4 and 2 points give
                // 2 + 3 + 2 = 7 points.
                for (int i = 0; i < n; i++) {
                    // 最后一个路段
                    if (i == n - 1) {
                        // 将该路段的所有点都加入到 wayPoints 中
                        wayPoints.addAll(steps.get(i).getWayPoints());
                    } else {// 其他路段
                        // 略去 wayPoints 中的最后一点
                        wayPoints.addAll(steps.get(i).getWayPoints().subList(0, steps.get(i).getWayPoints().size() - 1));
                    }
                    int mSize = steps.get(i).getWayPoints().size();
                    // Traffic values from all steps are appended in step order into one list,
                    // which becomes the polyline's texture indices.
                    if (steps.get(i).getTrafficList() != null && steps.get(i).getTrafficList().length > 0) {
                        for (int j = 0; j < steps.get(i).getTrafficList().length; j++) {
                            mTextureIndexList.add(steps.get(i).getTrafficList()[j]);
                        }

                    }
                }
                boolean dotted = false;
                // Any traffic data sets dottedLine and attaches the five textures from
                // createCustomTextureList. Without traffic data, the line uses only the route
                // colour.
                if (mTextureIndexList.size() > 0) {
                    dotted = true;
                }
                // A getRouteColor() of 0 selects #18A0F0; any other value returned by an override
                // is used as the colour.
                PolylineOptions polylineOptions = new PolylineOptions().points(wayPoints).textureIndex(mTextureIndexList)
                        .width(15).dottedLine(dotted).focus(true).color(getRouteColor() != 0 ? getRouteColor() : Color.parseColor("#18A0F0")).zIndex(0);
                if (dotted) {
                    polylineOptions.customTextureList(createCustomTextureList());
                }

                result.add(polylineOptions);

            }
            lineIndex++;
        }
        return result;
    }

    public void setRouteLines(List<DrivingRouteLine> lines) {
        this.routeLines = lines;
    }

    /**
     * Hook for subclasses. Returning null keeps the built-in icons chosen in buildOverlayOptions;
     * getEndIcon and getRouteColor (0) work the same way.
     */
    public BitmapDescriptor getStartIcon() {
        return null;
    }

    public BitmapDescriptor getEndIcon() {
        return null;
    }

    public int getRouteColor() {
        return 0;
    }

    /**
     * Order matters: a texture index selects the entry at that position, so 0 draws the blue arrow
     * asset and 3 the red one.
     */
    public List<BitmapDescriptor> createCustomTextureList() {
        List<BitmapDescriptor> customTextureList = new ArrayList<>();
        customTextureList.add(BitmapDescriptorFactory.fromAsset("Icon_road_blue_arrow.png"));
        customTextureList.add(BitmapDescriptorFactory.fromAsset("Icon_road_green_arrow.png"));
        customTextureList.add(BitmapDescriptorFactory.fromAsset("Icon_road_yellow_arrow.png"));
        customTextureList.add(BitmapDescriptorFactory.fromAsset("Icon_road_red_arrow.png"));
        customTextureList.add(BitmapDescriptorFactory.fromAsset("Icon_road_nofocus.png"));
        return customTextureList;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks unconsumed.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        // The clicked polyline gains focus only if this manager drew it; a polyline from elsewhere
        // removes focus instead. The method returns true in both cases.
        boolean isRouteLine = false;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline && overlay.equals(polyline)) {
                isRouteLine = true;
                break;
            }
        }

        setRouteFocused(isRouteLine);
        return true;
    }

    public void setRouteFocused(boolean focus) {
        focused = focus;
        // The loop stops at the first Polyline in overlays, so with several segments only the
        // first segment's line changes focus.
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                ((Polyline) overlay).setFocus(focus);
                break;
            }
        }
    }

    public void setStationItems(List<TaskDetailModel.TaskDetailItem> stationItems) {
        // Stores the caller's list without copying. It must be set before drawing whenever there
        // is more than one segment.
        this.stationItems = stationItems;
    }
}
