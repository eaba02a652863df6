package ctrip.android.pushsdk.connect;

/**
 * What LongConnection asks of the service that owns it.
 */
public interface ServiceCallback {

	/** Re-arms the heartbeat alarm, e.g. once the server has given its interval. */
	void resetHeartBeatAlarm();
}
