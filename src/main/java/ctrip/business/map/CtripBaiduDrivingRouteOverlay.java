/*
 * Fills the shared point list from a driving route; nothing is drawn until addToMap is called.
 */
package ctrip.business.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/** Draws a driving route. */
public class CtripBaiduDrivingRouteOverlay extends CtripBaiduOverlayManager {

    public CtripBaiduDrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        mPoints = pointsOf(line);
    }
}
