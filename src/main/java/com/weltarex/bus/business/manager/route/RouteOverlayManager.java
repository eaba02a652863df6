/*
 * Base for objects that own a group of overlays on one BaiduMap. drawOverlays clears the previous
 * group, asks the subclass's buildOverlayOptions for new options and adds each one to the map. It
 * records every resulting overlay, and the marker ones separately. clearOverlays removes them
 * again, and zoomToFit fits the view to the recorded markers. Every operation does nothing when
 * map is null.
 */
package com.weltarex.bus.business.manager.route;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖物管理基类
 */
public abstract class RouteOverlayManager implements BaiduMap.OnMarkerClickListener,BaiduMap.OnPolylineClickListener{
    BaiduMap map = null;
    /**
     * Holds the options for the current drawing. drawOverlays fills it and clearOverlays empties
     * it.
     */
    private List<OverlayOptions> pendingOptions = null;
    private List<Overlay> markers =  new ArrayList<>();
    /**
     * Every overlay this manager currently has on the map, package-visible so subclasses can
     * search it. markers holds the subset created from MarkerOptions.
     */
    List<Overlay> overlays = null;

    /**
     * 构造函数
     *
     * @param map 该对象所使用的 BaiduMap 对象
     */
    public RouteOverlayManager(BaiduMap map) {
        this.map = map;
        if(pendingOptions==null){
            pendingOptions = new ArrayList<>();
        }
        if(overlays==null){
            overlays = new ArrayList<>();
        }
    }

    /**
     * 将所有覆盖物添加到地图上
     */
    public final void drawOverlays() {
        if (map == null) {
            return;
        }
        //先清空
        clearOverlays();
        // buildOverlayOptions is called twice, once for the null test and once for the list, so an
        // implementation should return equivalent options each time.
        if (buildOverlayOptions() != null) {
            pendingOptions.addAll(buildOverlayOptions());
        }
        for (OverlayOptions o : pendingOptions) {
            Overlay overlay = map.addOverlay(o);
            overlays.add(overlay);
            if(o instanceof MarkerOptions){
                markers.add(overlay);
            }
        }
    }

    /**
     * 将所有覆盖物从地图上移除
     */
    public final void clearOverlays() {
        if (map == null) {
            return;
        }

        for (Overlay mMarker : overlays) {
            mMarker.remove();
        }
        pendingOptions.clear();
        overlays.clear();
        markers.clear();
    }

    /**
     * 缩放地图，使所有 Overlay 都在合适的视野内<br>
     * 注： 该方法只对 Marker 类型的 overlay 有效
     */
    public void zoomToFit() {
        if (map == null) {
            return;
        }
        if(overlays.size()>0){
            //默认
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Only Marker positions enter the bounds, including markers added hidden. Polyline
            // points are ignored, so parts of a route between markers can fall outside the
            // resulting view.
            for (Overlay steOverlay : overlays) {
                if (steOverlay instanceof Marker) {
                    builder.include(new LatLng(((Marker) steOverlay).getPosition().latitude,
                            ((Marker) steOverlay).getPosition().longitude));
                }
            }
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
            map.setMapStatus(u);
        }

    }

    /**
     * 覆写此方法，设置 overlay
     *
     * @return overlay 列表
     */
    public abstract List<OverlayOptions> buildOverlayOptions();

    public List<Overlay> getMarkers(){
        return markers;
    }
}
