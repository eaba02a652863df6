/*
 * Keeps bus objects registered by host and creates known ones on demand. Registered objects sit in
 * a shared map keyed by lower-cased host. A static table maps a fixed set of host names to class
 * names for lazy creation. When a lookup misses the registered map, the mapped class is built by
 * reflection with the host string and passed to Bus.register. It is returned only if that call
 * reports success. The async lookup takes the same path but hands its result to the callback
 * before returning.
 */
package ctrip.common.bus;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusManager;
import ctrip.android.bus.BusObject;
import ctrip.android.bus.BusObjectProvider;
import ctrip.common.AppInitializer;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * description: Register Bus object 
 */
public class BusObjectRegistry implements BusObjectProvider {
	/**
	 * Static, so all registry instances share one set of registered objects; keys are always
	 * lower-cased by register.
	 */
	private static final Map<String, BusObject> busObjects = new HashMap<String, BusObject>();
	/**
	 * Filled once in the static block and only read afterwards; consulted just when nothing is
	 * registered under the host.
	 */
	private static final Map<String, BusObjectInfo> busObjectInfos = new HashMap<String, BusObjectInfo>();
	
	static {
		busObjectInfos.put("reactnative", new BusObjectInfo("reactnative", "ctrip.android.reactnative.bus.CRNBusObject"));
		busObjectInfos.put("login", new BusObjectInfo("login", "ctrip.android.login.bus.LoginBusObject"));	
		busObjectInfos.put("loginUI", new BusObjectInfo("loginUI", "ctrip.android.login.bus.LoginUIBusObject"));
		busObjectInfos.put("chat", new BusObjectInfo("chat", "ctrip.android.chat.ChatBusObject"));	
		busObjectInfos.put("imkit", new BusObjectInfo("imkit", "ctrip.android.imkit.IMKitBusObject"));
		busObjectInfos.put("webdav", new BusObjectInfo("webdav", "ctrip.android.webdav.WebDAVBusObject"));
		busObjectInfos.put("blogin", new BusObjectInfo("blogin", "ctrip.android.ctblogin.bus.BLoginBusObject"));
	}
	
	/**
	 * func: Register Bus object
	 */
	@Override
	public boolean register(BusObject busObject) {
		// A null object is logged and rejected with false, and nothing is stored.
		if(busObject == null){
			LogUtil.d("Bus", "register BusObject error:"+ busObject);
			return false;
		}
		// Stored keys are lower-cased, and both find methods look the host up lower-cased.
		String host = busObject.getHost().toLowerCase();
		// A duplicate host is only logged as already registered; execution still reaches the put
		// below, which replaces the earlier object and returns true.
		if(busObjects.containsKey(host)){
			LogUtil.d("Bus", host + " :已注册，不可重复注册");
		}else{
			// Runs only the first time a host is registered, never on a replacement.
			busObject.troogleBundleCreated();
			LogUtil.d("Bus", "troogleBundleCreated on register:"+busObject.getHost()+", pid:"+Process.myPid());
		}
		busObjects.put(host, busObject);
		return true;
	}

	/**
	 * description: Find Bus object 
	 */
	@Override
	public BusObject findBusObject(String host) {
		if(busObjects.containsKey(host.toLowerCase())){
			return busObjects.get(host.toLowerCase());
		}else{
			// The class table is looked up with the host exactly as given, so "loginUI" matches
			// but "loginui" does not, unlike the registered-map check above.
			BusObjectInfo busObjectInfo = busObjectInfos.get(host);
			if(busObjectInfo == null){
				return null;
			}
			
			try {
				// The mapped class needs a public constructor taking one String, which receives
				// the host. A missing class, a missing constructor or a failing constructor is
				// caught below and leads to null.
				BusObject busObject = (BusObject)
						Class.forName(busObjectInfo.className).getConstructor(String.class).newInstance(host);
				if (Bus.register(busObject)) {
					return busObject;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only for "chat", and only when creation or registration failed, application startup
			// is run; the method still returns null.
			if(TextUtils.equals(host, "chat")){	
				AppInitializer.onStartup(FoundationContextHolder.getApplication());
			}
			return null;
		}
		
	}

	/**
	 * description: Asynchronously find bus object 
	 */
	@Override
	public void asyncFindBusObject(Context context, String host, BusManager.AsyncBusObjectCallback findBusObjectCallback) {
		if(busObjects.containsKey(host.toLowerCase())){
			findBusObjectCallback.onFindBusObject(busObjects.get(host.toLowerCase()));
		}else{
			BusObjectInfo busObjectInfo = busObjectInfos.get(host);
			if(busObjectInfo == null){
				findBusObjectCallback.onFindBusObject(null);
				return;
			}
					
			// Stays null unless the object is both created and accepted by Bus.register, so the
			// callback is invoked exactly once on every path.
			BusObject found = null;
			try {
				BusObject busObject = (BusObject)
						Class.forName(busObjectInfo.className).getConstructor(String.class).newInstance(host);
				// If creation throws or registration fails, the callback receives null.
				if (Bus.register(busObject)) {
					found = busObject;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			findBusObjectCallback.onFindBusObject(found);
		}
		
	}
	
	/**
	 * Pairs a host name with a fully qualified class name; the registry itself reads only
	 * className.
	 */
	public static class BusObjectInfo{
		public String name;
		public String className;
		
		public BusObjectInfo(String name, String className){
			this.name = name;
			this.className = className;
		}
	}
	

	
}
