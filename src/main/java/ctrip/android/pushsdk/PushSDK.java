/*
 * Gives an app one shared entry point for controlling a push service that it reaches through a
 * bound PushInterface binder. Building the single instance binds to PushService. The setters only
 * cache values in fields, and startPush later forwards them over the binder before sending
 * START_ACTION. If the binder has not connected yet, startPush sets waitingService, and
 * onServiceConnected calls it again. stopPush unbinds, sends STOP_ACTION and clears the singleton.
 * The getters read persisted values from PushConfig rather than the cached fields, and
 * tracePushAnalysis pulls payload fields from a launching Intent into a UBT event.
 */
package ctrip.android.pushsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PushSDK {
	
	/**
	 * Holds the application context, not the caller's, so it outlives any activity passed to
	 * getInstance; getContext returns null until the first instance is built.
	 */
	private static Context context;
	
	private static volatile PushSDK sdkInstance;
	
	/**
	 * BIND_AUTO_CREATE creates PushService if it is not running; remoteService is filled in later,
	 * asynchronously, by serviceConn.onServiceConnected, so it is still null when this constructor
	 * returns.
	 */
	private PushSDK(Context context)
	{
		PushSDK.context = context.getApplicationContext();
		
		//初始化一次SharedPreference的APP ID
		PushConfig.getAppID(PushSDK.context);
		
		Intent serviceIntent = new Intent(PushSDK.context, PushService.class);
		
		PushSDK.context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Uses double-checked locking on the volatile sdkInstance, so the context only matters on the
	 * call that creates the instance. After stopPush clears sdkInstance, the next call builds a
	 * new instance and binds again.
	 */
	public static PushSDK getInstance(Context context)
	{
		if (context == null)
			throw new IllegalArgumentException("context为空");
		
		if(sdkInstance == null)
		{
			synchronized(PushSDK.class)
			{
				if(sdkInstance == null)
					sdkInstance = new PushSDK(context);
			}
		}
		return sdkInstance;
	}
	
	public static Context getContext()
	{
		return context;
	}
	
	/**
	 * Cached only; the port and IP reach the service when startPush calls setServerConfigRemote.
	 */
	private int pushPort ;
	private String pushIP;
	
	public void setServerConfig(String ip, int port)
	{
		PushLog.d("PushService", "PushSDK.setServerConfig()");
		// Rejects only an empty IP or port 0; a negative or out-of-range port still passes.
		if (TextUtils.isEmpty(ip) || port == 0)
			throw new IllegalArgumentException("服务器地址无效");
		
		pushIP = ip;
		pushPort = port;
	}

	private boolean isGoogleEnable;
	
	public void setGoogleServiceAvaliable(boolean isGoogleEnable)
	{
		this.isGoogleEnable = isGoogleEnable;
	}
	/**
	 * A RemoteException is logged and swallowed, and when the service is unbound the value is not
	 * queued, only logged.
	 */
	private void setServerConfigRemote(String ip, int port)
	{
		if(remoteService != null)
		{
			try
			{
				remoteService.setServerConfig(ip, port);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				PushLog.d("PushService", "remoteService.setServerConfig : "+e.toString());
			}
		}
		else
		{
			PushLog.d("PushService", "remote service not bind");
		}
	}
	
	private int envType;
	private String appVersion;
	private String sourceId;
	private String auth;
	
	/**
	 * Stored without validation and forwarded at startPush through setEnvTypeRemote.
	 */
	public void setServerEnv(int envType,String appVersion,String sourceId,String auth) {
		PushLog.d("PushService", "PushSDK.setServerEnv()");
	    this.envType=envType;
	    this.appVersion=appVersion;
	    this.sourceId=sourceId;
	    this.auth=auth;
	}
	
	private void setEnvTypeRemote(int envType,String appVersion,String sourceId,String auth) {
		if (remoteService != null) {
			try {
				remoteService.setEnv(envType, appVersion, sourceId, auth);
			} catch (RemoteException e) {
				e.printStackTrace();
				PushLog.d("PushService",
						"remoteService.setEnvTypeRemote : " + e.toString());
			}
		} else {
			PushLog.d("PushService", "remote service not bind");
		}
	}
	
	private boolean enableLog;
	
	/**
	 * Writes the flag to PushConfig at once for this process, and also caches it so startPush
	 * sends it to the service.
	 */
	public void enableLog(boolean enable)
	{
		PushConfig.setEnableLog(context, enable);
		PushLog.d("PushService", "PushSDK.enableLog("+enable+")");
		enableLog = enable;
		
	}
	
	private void enableLogRemote(boolean enable)
	{
		if(remoteService != null)
		{
			try
			{
				remoteService.enableLog(enable);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				PushLog.e("PushService", "remoteService.enableLog : "+e.toString());
			}
		}
		else
		{
			PushLog.e("PushService", "remote service not bind");
		}
	}

	private String clientID;
	
	/**
	 * Like the other setters, this only caches the ID; startPush forwards it through
	 * registerAppRemote.
	 */
	public void registerApp(String clientID) {
		PushLog.d("PushService", "PushSDK.registerApp("+clientID+")");
		if (TextUtils.isEmpty(clientID))
			throw new IllegalArgumentException("clientID无效");
		this.clientID = clientID;
	}
	private void registerAppRemote(String clientID)
	{
		if(remoteService != null)
		{
			try
			{
				remoteService.registerApp(clientID);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				PushLog.d("PushService", "remoteService.registerApp : "+e.toString());
			}
		}
		else
		{
			PushLog.d("PushService", "remote service not bind");
		}
	}
	
	public void registerUBT(String appId, String appVer, Environment env)
	{
		UBTHelper.init(context, appId, appVer, env);
	}

	/**
	 * Unlike the setters, this forwards immediately, so a call made before the binder connects is
	 * dropped with a log line.
	 */
	public void reportApp(String fieldName, String fieldValue)
	{
		if(remoteService != null)
		{
			try
			{
				remoteService.reportApp(fieldName, fieldValue);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				PushLog.d("PushService", "remoteService.reportApp : "+e.toString());
			}
		}
		else
		{
			PushLog.d("PushService", "remote service not bind");
		}
	}
	
	public static final int VERSION = 1;
	
	/**
	 * Forwards the server config, log flag, client ID and environment in that order, then starts
	 * the service with START_ACTION. Example: calling getInstance and then startPush at once finds
	 * remoteService null, sets waitingService, and onServiceConnected calls this again.
	 * waitingService is never reset, so every later reconnect reruns this method. Any Throwable is
	 * swallowed.
	 */
	public void startPush() {
		try {
			if (remoteService != null) {
				setServerConfigRemote(pushIP, pushPort);
				enableLogRemote(enableLog);
				registerAppRemote(clientID);
				setEnvTypeRemote(envType, appVersion, sourceId, auth);
				
				Intent it = new Intent(context, PushService.class);
				it.setAction(PushService.START_ACTION);
				context.startService(it);
				isPushing = true;
				return;
			} else {
				waitingService = true;
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Unbinds before serviceConn is nulled, because unbindService needs the same connection
	 * object. STOP_ACTION goes through startService, and clearing sdkInstance makes the next
	 * getInstance build and bind a fresh instance.
	 */
	public void stopPush() {
		try {
			context.unbindService(serviceConn);
				
			serviceConn = null;


			Intent it = new Intent(context, PushService.class);
			it.setAction(PushService.STOP_ACTION);
			context.startService(it);
			isPushing = false;
			sdkInstance = null;
		} catch (Throwable e) {
		}
	}
	
	public void setIsPushing(boolean pushing)
	{
		isPushing = pushing;
	}
	
	public boolean getIsPushing()
	{
		return isPushing;
	}
	
	/**
	 * These read what the service's stub persisted in PushConfig, not the cached fields. So before
	 * startPush forwards a new IP, this returns the previously stored one.
	 */
	public String getServerIP()
	{
		return PushConfig.getServerIP(context);
	}
	
	public int getServerPort()
	{
		return PushConfig.getServerPort(context);
	}
	
	public String getClientID()
	{
		return PushConfig.getACID(context);
	}
	
	public boolean getEnableLog()
	{
		return PushConfig.getEnableLog(context);
	}
	
	private PushInterface remoteService;
	private boolean isPushing;
	private boolean waitingService = false;
	
	private ServiceConnection serviceConn = new ServiceConnection()
	{
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			PushLog.d("PushService", "ServiceConnection -> onServiceConnected");
			// Wraps the raw binder in a PushInterface proxy that every *Remote method and
			// reportApp use.
			remoteService = PushInterface.Stub.asInterface(service);
			if (waitingService)
			{
				startPush();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			PushLog.d("PushService", "ServiceConnection -> onServiceDisconnected");
			// After a disconnect, the forwarding methods fall back to their "remote service not
			// bind" log until the service reconnects.
			remoteService = null;
		}
	};
	
	/**
	 * Looks for a payload in this order: the "ext" extra; the data URI's push_payload_key
	 * parameter; when that is empty and the URI's source parameter matches the checked literal
	 * (case-insensitive), the jurl (or DeepLink) and __xyz__ extras; and, with no URI, the
	 * push_payload_key extra. Any failure, such as malformed JSON, is swallowed and no event is
	 * traced.
	 */
	public void tracePushAnalysis(Intent intent) {
		if (intent != null) {
			try {
				String ext = intent.getStringExtra("ext");
				if(!TextUtils.isEmpty(ext)) {
					JSONObject extData = new JSONObject(ext);
					logPush(extData);
				} else {
					Uri uri = intent.getData();
				    if(uri != null) {
				    	String extString = uri.getQueryParameter("push_payload_key");
				    	if(!TextUtils.isEmpty(extString)) {
				    		JSONObject extData = new JSONObject(extString);
							logPush(extData);
				    	} else {
					    	String source = uri.getQueryParameter("source");
							if (source != null && "vivo".equalsIgnoreCase(source)) {
								String jurl = intent.getStringExtra("jurl");
								JSONObject extData = new JSONObject();
								jurl = TextUtils.isEmpty(jurl) ? intent.getStringExtra("DeepLink") : jurl;
								extData.put("jurl", jurl);
								extData.put("__xyz__", intent.getStringExtra("__xyz__"));
								logPush(extData);
							}
				    	}
				    } else {
				    	String extString = intent.getStringExtra("push_payload_key");
				    	JSONObject extData = new JSONObject(extString);
						logPush(extData);
				    }
				}
			} catch (Throwable e) {

			}
		}
	}
	
	/**
	 * optString yields "" for missing keys, so event values are never null. Example: a payload
	 * with only jurl set sends url=jurl, because DeepLink is empty and falls back.
	 */
	private void logPush(JSONObject extData) {
		Map<String, String> event = new HashMap<String, String>();
		event.put("__xyz__", extData.optString("__xyz__"));
		String jurl = extData.optString("DeepLink");
		jurl = TextUtils.isEmpty(jurl) ? extData.optString("jurl") : jurl;
		event.put("url", jurl);
		UBTHelper.traceUBT("o_push_notification_jump", event);
	}
}
