package ctrip.android.map;

import ctrip.android.map.model.PathInfo;

/** Told of a planned route's distance and duration. */
public interface RouterSearchCallback {
    void onRouteSearchSuccess(boolean success, PathInfo pathInfo);
}
