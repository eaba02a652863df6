/*
 * Location client that reports a preset coordinate instead of a real fix. About 200 ms after
 * startLocating, it caches the coordinate and calls notifyCoordinateSuccess. It does so only when
 * the provider tag is "internal_mock" or "sys_mock". Callbacks from the Baidu SDK are ignored.
 */
package ctrip.android.location;

import android.content.Context;

import com.baidu.location.BDLocation;

class CTMockLocationClient extends CTBaseLocationClient {
    private CTCoordinate2D mMockCoordinate;

    public CTMockLocationClient(Context context, CTCoordinate2D coordinate) {
        // The coordinate must be non-null, because its provider is read here before any null
        // check.
        super(context, coordinate.provider);

        mMockCoordinate = coordinate;
    }

    @Override
    public void startLocating() {
        if(mMockCoordinate != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocationLogUtil.d("CTMockLocationClient startLocating provider:" + mProvider);
                    // Any other provider tag means this client never reports a result.
                    if ("internal_mock".equals(mProvider) || "sys_mock".equals(mProvider)) {
                        processGpsLocation(mMockCoordinate);
                    }
                }
            }, 200);
        }
    }

    protected void processGpsLocation(CTCoordinate2D coor) {
        LocationLogUtil.d("BaseLocationClient processGpsLocation coor:" + coor);

        // The coordinate is cached before listeners are notified, so any code that reads the cache
        // in the callback sees the mock.
        CTLocationUtil.setCachedCoordinate(coor);
        notifyCoordinateSuccess(coor);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

    }
}
