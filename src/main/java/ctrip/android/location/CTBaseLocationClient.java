/*
 * Shared lifecycle for location clients. startLocating with options arms the timeouts, stores the
 * options, and either serves a cached coordinate or calls the subclass's startLocating(). A
 * reported coordinate starts reverse geocoding. The first address or city result, or the first
 * failure, sets FINISHED, clears the timers and posts the listener calls to the main thread,
 * followed by stopLocating. After FINISHED every notification is dropped.
 */
package ctrip.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;

import java.util.HashMap;

/**
 * Subclasses receive Baidu SDK callbacks directly, implement startLocating(), and report through
 * the notify methods.
 */
abstract class CTBaseLocationClient extends BDAbstractLocationListener{
	
	/**
	 * Provider tags. An empty provider passed to the constructor falls back to
	 * MOCK_INTERNAL_PROVIDER.
	 */
	protected static final String CACHE_PROVIDER = "cache";
	protected static final String BD_NET_PROVIDER = "baidu_net";
	protected static final String MOCK_SYS_PROVIDER = "sys_mock";
	protected static final String MOCK_INTERNAL_PROVIDER = "internal_mock";
	private static final int MSG_CLIENT_TIMEOUT = 1;
	private static final int MSG_COORDINATE_TIMEOUT = 2;
	/**
	 * Floor for the client timeout: a requested 5000 ms becomes 12000, while 20000 stays 20000.
	 */
	private static final int MIN_DEFAULT_CLIENT_TIMEOUT_INTERVAL = 12000;
	/**
	 * Fixed coordinate timeout, cleared as soon as any coordinate is reported.
	 */
	private static final int COORDINATE_TIMEOUT_INTERVAL = 8000;
	protected boolean mNeedCtripCity;
	protected boolean mCanUseCache;
	
	public enum LocationStatus{
		STARTED,
		FINISHED;
	}
	
	/**
	 * Set when locating starts and reset to -1 after the first success is logged, so the duration
	 * is logged once per start.
	 */
	private long startTime;
	protected Context mContext;
	protected CTCoordinate2D mCoordinate;
	/**
	 * Set to STARTED only by the constructor. Once FINISHED, every notify method returns early.
	 */
	LocationStatus mLocationStatus;
	protected String mProvider;
	
	/**
	 * Main-looper handler for the two timeouts and for posted listener calls, so listener methods
	 * run on the main thread.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			LocationLogUtil.d("BaseLocationClient handleMessage msg.what:" + msg.what);
			switch(msg.what) {
			case MSG_CLIENT_TIMEOUT:
				fireClientTimeout();
				break;
			case MSG_COORDINATE_TIMEOUT:
				fireCoordinateTimeout();
				break;
			}
		}
	};
	
	public CTBaseLocationClient(Context context, String provider) {
        mContext = context;
        if(TextUtils.isEmpty(provider)) {
            mProvider = MOCK_INTERNAL_PROVIDER;
        } else {
            mProvider = provider;
        }
        mLocationStatus = LocationStatus.STARTED;
    }
	
	/**
	 * Both timers start together. Whichever fires first while not FINISHED ends locating with its
	 * failure type.
	 */
	protected void setStartTimeout(int clientTimeoutInterval) {
        clientTimeoutInterval = Math.max(clientTimeoutInterval, MIN_DEFAULT_CLIENT_TIMEOUT_INTERVAL);
        mHandler.sendEmptyMessageDelayed(MSG_CLIENT_TIMEOUT,
        		clientTimeoutInterval);
        mHandler.sendEmptyMessageDelayed(MSG_COORDINATE_TIMEOUT,
        		COORDINATE_TIMEOUT_INTERVAL);
	}
	
	protected void clearClientTimeout() {
		LocationLogUtil.d("BaseLocationClient clearWholeTimeout");
		mHandler.removeMessages(MSG_CLIENT_TIMEOUT);
	}
	
	protected void clearCoordinateTimeout() {
		LocationLogUtil.d("BaseLocationClient clearCoordinateTimeout");
		mHandler.removeMessages(MSG_COORDINATE_TIMEOUT);
	}
	
	protected void clearAllTimeout() {
		LocationLogUtil.d("BaseLocationClient clearTimeout");
		clearCoordinateTimeout();
		clearClientTimeout();
	}
	
	protected void fireClientTimeout() {
		notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeTimeout);
	}
	
	protected void fireCoordinateTimeout() {
		notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
	}
	
	private void logLocationMetrics(CTCoordinate2D coordinate) {
		String provider = coordinate.provider;
		if(startTime > 0) {
			// Elapsed milliseconds converted to seconds, for example 2500 ms gives 2.5, which is
			// logged as the monitor value.
			float interval = System.currentTimeMillis() - startTime;
			interval = interval / 1000;
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("latitude", String.valueOf(coordinate.latitude));
			data.put("longitude", String.valueOf(coordinate.longitude));
			data.put("provider", provider);
			data.put("accuracy", String.valueOf(coordinate.accuracy));
			LocationLogUtil.logMonitor("o_location_success", interval, data);
			startTime = -1;
		}
 	}
	
	protected void notifyCoordinateSuccess(final CTCoordinate2D coordinate) {
		if(mLocationStatus == LocationStatus.FINISHED) {
			return;
		}
		if(coordinate == null) {
			return;
		}
		// Only the coordinate timer is cleared here. The client timer keeps running until
		// geocoding finishes or fails.
		clearCoordinateTimeout();
		mCoordinate = coordinate;
		logLocationMetrics(mCoordinate);
		// The listener gets a clone of the latest coordinate. Reverse geocoding then starts on the
		// main thread with the coordinate passed in.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				CTCoordinate2D coordinateBack = mCoordinate == null ? null : mCoordinate.clone();
				if(mListener != null) {
					mListener.onCoordinateSuccess(coordinateBack);
				}
				reverseGeoCodingV2(coordinate);
			}
		});
		// The broadcast is limited to this app's package and goes out right away, before the
		// posted listener call runs.
		sendCoordinateBroadcast(mCoordinate.latitude, mCoordinate.longitude);
	}
	
	protected void notifyGeoAddressAndCtripCity(final CTGeoAddress geoAddress,
			final CTCtripCity ctripCity) {
		if(mLocationStatus == LocationStatus.FINISHED) {
			return;
		}
		// Both null is ignored here; the geocoding callback reports that case as a CtripCity
		// failure instead.
		if(geoAddress == null && ctripCity == null) {
			return;
		}
		// Marked FINISHED before posting, so a timeout or failure that arrives before the runnable
		// runs is dropped.
		mLocationStatus = LocationStatus.FINISHED;
		clearAllTimeout();
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CTGeoAddress geoAddressBack = geoAddress != null ? geoAddress.clone() : null;
				CTCtripCity ctripCityBack = ctripCity != null ? ctripCity.clone() : null;
				if(mListener != null) {
					if(geoAddressBack != null) {
						mListener.onGeoAddressSuccess(geoAddressBack);
					}
					if(geoAddressBack != null || ctripCityBack != null) {
						mListener.onLocationGeoAddressAndCtripCity(geoAddressBack, ctripCityBack);
					}
					// A missing city counts as a failure only when the caller asked for one and
					// the global flag allowed it.
					if(ctripCityBack != null) {
						mListener.onLocationCtripCity(ctripCityBack);
					} else if(mNeedCtripCity) {
						mListener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
					}
				}
				// Clears the listener and timers after delivery. Subclasses may extend
				// stopLocating, as CTBDLocationClient does to stop the SDK.
				stopLocating();
			}
		});
    }
	
	protected void notifyLcoationFail(final CTLocation.CTLocationFailType type) {
		if(mLocationStatus == LocationStatus.FINISHED) {
			return;
		}
		mLocationStatus = LocationStatus.FINISHED;
		clearAllTimeout();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(mListener != null) {
					mListener.onLocationFail(type);
				}
				stopLocating();
			}
		});
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Numeric codes for monitoring: NotEnabled 1 through KeyError 6; any other type logs 0.
		int failType = 0;
		switch(type) {
		case CTLocationFailTypeNotEnabled:
			failType = 1;
			break;
		case CTLocationFailTypeCoordinate:
			failType = 2;
			break;
		case CTLocationFailTypeTimeout:
			failType = 3;
			break;
		case CTLocationFailTypeGeoAddress:
			failType = 4;
			break;
		case CTLocationFailTypeCtripCity:
			failType = 5;
			break;
		case CTLocationFailTypeKeyError:
			failType = 6;
			break;
		}
		data.put("failType", String.valueOf(failType));
		LocationLogUtil.logMonitor("o_location_fail", 0, data);
		LocationLogUtil.d("onLocateFailed" + String.valueOf(failType));
	}
	
	public abstract void startLocating();
	
	/**
	 * Returns the cached coordinate after reporting it, or null so the caller falls back to live
	 * locating.
	 */
	private CTCoordinate2D checkCachedCoordinate() {
		CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
		if(coordinate != null) {
			notifyCoordinateSuccess(coordinate);
		}
		return coordinate;
	}
	
	/**
	 * Skips geocoding only when both address and city are cached; one alone is not enough.
	 */
	private boolean checkCachedGeoAddressAndCtripCity() {
		CTGeoAddress geoAddress = CTLocationUtil.getCachedGeoAddress();
		CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
		if(geoAddress != null 
				 && ctripCity != null) {
			notifyGeoAddressAndCtripCity(geoAddress, ctripCity);
			return true;
		}
		return false;
	}
	
	protected void reverseGeoCodingV2(CTCoordinate2D coordinate) {
		// An invalid coordinate ends here with no notification, leaving the client timeout to end
		// the request.
		if(!CTLocationUtil.isValidLocation(coordinate)) {
			return;
		}
		// The cache is checked only when the caller allowed it; otherwise a fresh lookup runs.
		if(mCanUseCache && checkCachedGeoAddressAndCtripCity()) {
			return;
		}
		CTLocationUtil.LocationRequestCallback callbackV2 = new CTLocationUtil.LocationRequestCallback() {

			@Override
			public void onFinish(CTGeoAddress geoAddress, CTCtripCity cityModel) {
				LocationLogUtil.d("LocationCallbackV2 onFinish cityModel:" + cityModel);
				LocationLogUtil.d("LocationCallbackV2 onFinish geoAddress:" + geoAddress);
				// Getting neither result is a failure. A single non-null result is cached and
				// delivered even if the other is missing.
				if(geoAddress == null && cityModel == null) {
					notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
					return;
				}
				if(geoAddress != null) {
					CTLocationUtil.setCachedGeoAddress(geoAddress);
				}
				if(cityModel != null) {
					CTLocationUtil.setCachedCtripCity(cityModel);
				}
				notifyGeoAddressAndCtripCity(geoAddress, cityModel);
			}
		};
		CTLocationUtil.getCtripCityFromCoordinate(coordinate, true, mNeedCtripCity, callbackV2);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("provider:").append(mProvider);
		sb.append(" state:").append(mLocationStatus);
		return sb.toString();
	}
	
	protected CTLocationListener mListener;
	
	public void startLocating(int clientTimeoutInterval, boolean canUseCache, 
			boolean needCtripCity, CTLocationListener listener) {
        // Timing and timers start before the feature check, so the NotEnabled failure below also
        // clears them.
        startTime = System.currentTimeMillis();
        setStartTimeout(clientTimeoutInterval);
        mListener = listener;
        mCanUseCache = canUseCache;
        mNeedCtripCity = needCtripCity;
        // The caller's request for a city is honoured only when the global flag agrees.
        mNeedCtripCity = mNeedCtripCity && CTLocationUtil.getNeedCtripCity();
        if(CTLocationUtil.isLocationFeatureEnabled(mContext)) {
        	// With cache allowed, a cached coordinate replaces live locating entirely. Live
        	// locating starts only when the cache is empty.
        	if(!mCanUseCache) {
        		startLocating();
        	} else {
				if(checkCachedCoordinate() == null) {
					startLocating();
				}
        	}
        } else {
        	notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
        }
    }
	
	/**
	 * The listener is cleared, so posted runnables that run afterwards find it null and deliver
	 * nothing.
	 */
	public void stopLocating() {
        mListener = null;
        clearAllTimeout();
        mLocationStatus = LocationStatus.FINISHED;
    }
	
	private void sendCoordinateBroadcast(double latitude, double longitude){
		if(mContext != null) {
			Intent intent = new Intent("ctrip.location.coordinate.success");
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			mContext.sendBroadcast(intent);
		}
	}
}
