/*
 * Sets the shared point list from a walking route or from any caller's points, and chooses a solid
 * or dashed line; addToMap draws it.
 */
package ctrip.business.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/** Draws a walking route, or any list of points, solid or dashed. */
public class CtripBaiduWalkingRouteOverlay extends CtripBaiduOverlayManager {

    public CtripBaiduWalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        mPoints = pointsOf(line);
    }

    public void setPoints(List<LatLng> points) {
        // Copies the list, so later changes to the caller's list do not alter the route; a null
        // list throws NullPointerException.
        mPoints = new ArrayList<>(points);
    }

    public void setDash(boolean dash) {
        // Read by the next addToMap only.
        mDash = dash;
    }
}
