/*
 * Location client backed by the Baidu SDK. startLocating posts to the main looper, which creates
 * and starts an SDK client on first use or asks the running one for another fix. onReceiveLocation
 * reports the first usable fix or the first failure only once, and schedules a stop five seconds
 * later; fixes keep arriving meanwhile. A fix with better accuracy replaces the cached coordinate
 * and refreshes the cached city and address. Two fixes whose accuracy differs by under 5 stop the
 * SDK at once. Timeouts and listener delivery come from CTBaseLocationClient.
 */
package ctrip.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;

public class CTBDLocationClient extends CTBaseLocationClient {

	/**
	 * When two successive fixes differ in accuracy by less than this, the SDK is stopped.
	 */
	private final static double LOCATION_ACCURACY_DISTANCE = 5.0;

	private final static int MSG_STOP_LOCATION = 2;
	private final static int MSG_START_LOCATION = 3;
	private LocationClient mLocationClient;
	private String coorType = "gcj02";
	/**
	 * Makes the success or failure report happen once per startLocating. It is reset there and set
	 * by the first result of either kind.
	 */
	private boolean mResultNotified = false;
	/**
	 * Accuracy of the previous usable fix. It stays -1 until the first one, so the comparison
	 * block is skipped for the first fix.
	 */
	private double mLastLocationAccuracy = -1;
	
	
	/**
	 * Runs on the main thread, so the SDK client is created, started and stopped there whatever
	 * thread triggers it.
	 */
	protected Handler mLocationHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			LocationLogUtil.d("CTBDLocationClient handleMessage msg.what:" + msg.what);
			switch (msg.what) {
			case MSG_STOP_LOCATION:
				stopLocationManager();
				break;
			case MSG_START_LOCATION:
				startLocationManager();
				break;
			default:
				break;
			}
		}
	};

	public CTBDLocationClient(Context context) {
		super(context, BD_NET_PROVIDER);
	}

	@Override
	public void startLocating() {
		mResultNotified = false;
		// Cancels a delayed stop left over from a previous run, so it cannot shut the client down
		// right after a restart.
		mLocationHandler.removeMessages(MSG_STOP_LOCATION);
		mLocationHandler.sendEmptyMessage(MSG_START_LOCATION);
	}
	
	@Override
	public void stopLocating() {
		super.stopLocating();
		stopLocationManager();
	}
	
	private void startLocationManager() {
		LocationLogUtil.d("CTBDLocationClient startLocationManager");
		// On first use the client is built, registered and started. On later calls the existing
		// client is asked for a fresh fix instead of being recreated.
		if(mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);
			mLocationClient.registerLocationListener(this);
			initLocation();
			mLocationClient.start();
        } else{
            mLocationClient.requestLocation();
        }
		logBDLocationStatus("o_bd_location_request", 0, "");
	}

	private void stopLocationManager() {
		LocationLogUtil.d("CTBDLocationClient stopLocationManager");
		if(mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(this);
			mLocationClient.stop();
			// Nulling the field makes the next start build a new client and apply the options
			// again.
			mLocationClient = null;
		}
	}
	
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType(coorType);
		// Asks for a fix every 1000 ms, so several fixes can arrive before the delayed stop.
		option.setScanSpan(1000);
		option.setOpenGps(true);
		option.setIsNeedAddress(false);
		option.setIsNeedLocationPoiList(false);
		option.setIsNeedLocationDescribe(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		LocationLogUtil.d("CTBDLocationManager receiveLocation");
		if (location == null)
			return;
		String locationId = location.getLocationID();
		int locType = location.getLocType();
		String locationDescribe = location.getLocationDescribe();
		LocationLogUtil.d("BDNetLocate onReceiveLocation, locType : " + locType
		         + ", radius : " + location.getRadius() + ", locationDes : " + locationDescribe + ", locationID : " + locationId);
		// Only these three types count as fixes. Every other type goes to the failure branch.
		if (locType == BDLocation.TypeGpsLocation
				|| locType == BDLocation.TypeNetWorkLocation
				|| locType == BDLocation.TypeOffLineLocation) {
			// An unusable radius is logged and dropped without touching mLastLocationAccuracy or
			// the notified flag, so a later fix can still succeed.
			if(!CTLocationUtil.isLocationAccuracyUsable(location.getRadius(), mContext)) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("accuracy", String.valueOf(location.getRadius()));
				LocationLogUtil.logMonitor("o_location_unusable_accuracy",
						0, data);
				return;
			}
			CTCoordinate2D coordinate = CTLocationUtil
					.getCoordinateFromLocation(location);
			// The first usable fix is cached and reported once. The SDK stops 5000 ms later unless
			// the accuracy check below stops it sooner.
			if (!mResultNotified) {
				mResultNotified = true;
				mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5000);
				CTLocationUtil.setCachedCoordinate(coordinate);
				notifyCoordinateSuccess(coordinate);
				logBDLocationStatus("o_bd_location_success", locType, locationId);
			}
			// After the block above, mResultNotified is true here, so the real gate is having an
			// earlier accuracy. Example: previous 40, new 30 gives better by 10, so it recaches
			// and refreshes the city; |30-40| = 10 is not under 5, so it keeps running. A next fix
			// of 27 is better again, and |27-30| = 3 < 5 stops it.
			if(mLastLocationAccuracy > 0 && mResultNotified) {
				if (coordinate.accuracy > 0
						&& coordinate.accuracy < mLastLocationAccuracy) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("old", String.valueOf(mLastLocationAccuracy));
					data.put("new", String.valueOf(coordinate.accuracy));
					data.put("better", String.valueOf((mLastLocationAccuracy - coordinate.accuracy)));
					LocationLogUtil.logMonitor("o_location_better_accuracy",
							0, data);
					CTLocationUtil.setCachedCoordinate(coordinate);
					// Refreshes the cached city and geo address for the better coordinate without
					// notifying the listener. Only non-null results are stored.
					CTLocationUtil.getCtripCityFromCoordinate(coordinate, true, true, 
							new CTLocationUtil.LocationRequestCallback() {

								@Override
								public void onFinish(CTGeoAddress geoAddress,
										CTCtripCity cityModel) {
									if(cityModel != null) {
										CTLocationUtil.setCachedCtripCity(cityModel);
									}
									if(geoAddress != null) {
										CTLocationUtil.setCachedGeoAddress(geoAddress);
									}
								}
					});
				}
				// Also stops when accuracy got worse by less than 5, not only when it improved.
				if(Math.abs(coordinate.accuracy - mLastLocationAccuracy) < LOCATION_ACCURACY_DISTANCE) {
					stopLocationManager();
				}
			}
			mLastLocationAccuracy = coordinate.accuracy;
		} else {
			// Only the first failure is reported. Failures after a success are only debug-logged.
			if(!mResultNotified) {
				mResultNotified = true;
				mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5000);
				logBDLocationStatus("o_bd_location_fail", locType, locationId);
				// Types 502 to 699 are reported as a key error, and any other failure type as a
				// coordinate failure.
				if(locType > 501 && locType < 700) {
					notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeKeyError);
				} else {
						notifyLcoationFail(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
				}
			}
		}
	}

	@Override
	public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
		LocationLogUtil.d("BDNetLocate onLocDiagnosticMessage, " +
				"locType : " + locType + ", diagnosticType : " + diagnosticType + ", diagnosticMsg : " + diagnosticMessage);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("bdLocType", String.valueOf(locType));
		data.put("bdDiagnosticType", String.valueOf(diagnosticType));
		data.put("bdDiagnosticMsg", diagnosticMessage);
		LocationLogUtil.logMonitor("o_bd_location_diagnosis",
				0, data);
	}
	
	/**
	 * The request event passes 0 as locType.
	 */
	private void logBDLocationStatus(String status, int locType, String locId) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("bdLocType", String.valueOf(locType));
		data.put("bdLocID", locId);
		LocationLogUtil.logMonitor(status, 0, data);
	}
}
