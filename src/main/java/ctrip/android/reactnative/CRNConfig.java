/*
 * Holds the host app's three configuration callbacks for the React Native layer in static fields,
 * so other code can fetch them through the getters once init has stored them. Until init runs,
 * every getter returns null, and callers that dereference the context config, such as the provider
 * methods, would fail, so init must come first. init also registers a merge hook with the package
 * diff utility. When a matching font file is merged, that hook removes the cached typeface for it.
 */
package ctrip.android.reactnative;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.text.ReactFontManager;

import ctrip.android.pkg.util.PackageDiffUtil;
import ctrip.android.reactnative.manager.CRNInstanceCacheManager;
import ctrip.android.reactnative.packages.CRNChannelEnv;
import ctrip.android.reactnative.plugins.CRNLoadingPlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CRNConfig {
	/**
	 * Shared by the whole process, written only by init and read through the getters below.
	 */
	static CRNContextConfig contextConfig;
	static CRNRouterConfig  routerConfig;
	static CRNUIConfig uiConfig;
	
	public static void init(CRNContextConfig contextConfig, CRNUIConfig uiConfig, CRNRouterConfig routerConfig) {
		CRNConfig.uiConfig = uiConfig;
		CRNConfig.routerConfig = routerConfig;
		CRNConfig.contextConfig = contextConfig;
		// Each merged file is passed here with its target path and assets path. Only paths that
		// contain ".ttf" immediately followed by the assets path are acted on.
		PackageDiffUtil.setMergeHook(new PackageDiffUtil.MergeHook() {
			@Override
			public void mergeFile(String targetFilePath, String assetsPath) {
				try {
					if (targetFilePath.contains(".ttf" + assetsPath)) {
						File file = new File(targetFilePath);
						String fileName = file.getName();
						// The font name is the file name up to its first dot, so "iconfont.ttf"
						// gives "iconfont". A name with no dot makes indexOf return -1, substring
						// then throws, and the catch below prints it instead of breaking the
						// merge.
						String fontName = fileName.substring(0, fileName.indexOf("."));
						// Only the cache entry keyed by the derived name is removed, and other
						// fonts stay cached.
						ReactFontManager.getInstance().removeCache(fontName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	};
	
	public static CRNUIConfig getUiConfig() {
		return uiConfig;
	}
	
	public static CRNRouterConfig getRouterConfig() {
		return routerConfig;
	}

	public static CRNContextConfig getContextConfig() {
		return contextConfig;
	}
	
	/**
	 * Navigation, home and page-logging callbacks implemented by the host and read through
	 * getRouterConfig.
	 */
	public interface CRNRouterConfig {
		public boolean openUrl(Context context, String url, String source);
		public IPageManager getPageManager();
		public void gotoHome(Activity activity);
		public void logCRNPage(String errorMsg);
		public void handleCRNProfile(Activity activity);
	}

	public interface CRNUIConfig {
		public int getCRNFragmentLayoutResId();
		public int getCRNActivityLayoutResId();
		public int getCRNLoadingViewResId();
		public void hideMaskView(Activity activity, String type, ReadableMap args, Callback callback);
		public void onShowError(Context context);
		public void showMaskView(Activity activity, CRNLoadingPlugin.ProgressParams progressParams, CRNLoadingPlugin.OnMaskBackCallback onMaskBackCallback);
		public void clearMaskAndDialogs(Activity activity);
		public void showIconicLoadingV2(Activity activity, CRNLoadingPlugin.ProgressParams progressParams, CRNLoadingPlugin.OnMaskBackCallback onMaskBackCallback);
		public void hideIconicLoadingV2(Activity activity, String type, ReadableMap args, Callback callback);
		public void showIconView(Activity activity, String type, ReadableMap args, Callback callback);
		public void hideIconView(Activity activity, String type, ReadableMap args, Callback callback);
		public String getToastPermissionMsg();
		public String getLoadingText();
		public String getLoadingFailedText();
		public String getRetryText();
	}
	
	/**
	 * Host-side context: the application, environment values and flags, and the extension lists
	 * that CRNProvider appends after its built-in modules, view managers, plugins and packages.
	 */
	public interface CRNContextConfig{
		public Application getApplication();
		public String getSubEnv();
	    public List<NativeModule> getExtNativeModules(ReactApplicationContext reactContext);
		public List<ViewManager> getExtViewManagers(ReactApplicationContext reactContext);
		public List<CRNPlugin> getExtCRNPlugins();
	    public List<ReactPackage> getExtReactPackages();
		public String renderABType();
	    public CRNInstanceCacheManager.ReuseInstanceConfig getReuseInstanceConfig();
	    public boolean needClearViewsWhenDestory();
	    public boolean syncLoadScript();
	    public boolean needHookResource();
	    public CRNActivityShadow getCRNActivityShadow();
	    public Activity getCurrentActivity();
	    public boolean hasResumedActivity();
	    public Map<String, String> getDeviceInfo();
	    public CRNChannelEnv.ChannelInfo getChannelInfo();
	    public void logMarketPagePerformance(final String pageName, final String bussinessName, final Map<String, String> map);
		public boolean ignoreSoLibLoadFailed();
	}
}
