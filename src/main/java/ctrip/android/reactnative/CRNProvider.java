/*
 * Assembles the native pieces a React Native instance is built from: native modules, view
 * managers, plugins and React packages, plus a lookup from short module keys to package names.
 * Each list method creates fresh built-in instances and then appends whatever the host's context
 * config returns for the same kind. As a result, built-ins always come first, and extensions can
 * add entries but never replace them. The list methods read CRNConfig.getContextConfig(), so
 * CRNConfig.init must have run before any of them is called. The module-key map is built once and
 * cached in a static field.
 */
package ctrip.android.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import ctrip.android.reactnative.packages.CRNApplicationEnv;
import ctrip.android.reactnative.packages.CRNBaseReactPackage;
import ctrip.android.reactnative.packages.CRNChannelEnv;
import ctrip.android.reactnative.packages.CRNDeviceEnv;
import ctrip.android.reactnative.packages.CRNHTTPClient;
import ctrip.android.reactnative.packages.CRNNativeCall;
import ctrip.android.reactnative.packages.CRNNativeResource;
import ctrip.android.reactnative.packages.CRNSOTPClient;
import ctrip.android.reactnative.packages.RNSoundModule;
import ctrip.android.reactnative.plugins.CRNABTestPlugin;
import ctrip.android.reactnative.plugins.CRNDevPlugin;
import ctrip.android.reactnative.plugins.CRNEncryptPlugin;
import ctrip.android.reactnative.plugins.CRNEnvPlugin;
import ctrip.android.reactnative.plugins.CRNEventPlugin;
import ctrip.android.reactnative.plugins.CRNLoadingPlugin;
import ctrip.android.reactnative.plugins.CRNLogPlugin;
import ctrip.android.reactnative.plugins.CRNMobileConfigPlugin;
import ctrip.android.reactnative.plugins.CRNNotificationPlugin;
import ctrip.android.reactnative.plugins.CRNPackageInfoPlugin;
import ctrip.android.reactnative.plugins.CRNPagePlugin;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNScreenPlugin;
import ctrip.android.reactnative.plugins.CRNScreenShotPlugin;
import ctrip.android.reactnative.plugins.CRNSotpCookiePlugin;
import ctrip.android.reactnative.plugins.CRNStoragePlugin;
import ctrip.android.reactnative.plugins.CRNToastPlugin;
import ctrip.android.reactnative.plugins.CRNUBTPlugin;
import ctrip.android.reactnative.plugins.CRNZipPlugin;
import ctrip.android.reactnative.views.LoadingViewManager;
import ctrip.android.reactnative.views.LottieAnimationManager;
import ctrip.android.reactnative.views.autoHeightWebview.AutoHeightWebViewManager;
import ctrip.android.reactnative.views.blur.BlurViewManager;
import ctrip.android.reactnative.views.gradient.LinearGradientManager;
import ctrip.android.reactnative.views.htmltext.HtmlTextManager;
import ctrip.android.reactnative.views.picker.PickerViewModule;
import ctrip.android.reactnative.views.recyclerview.RecyclerHeaderViewManager;
import ctrip.android.reactnative.views.recyclerview.RecyclerViewManager;
import ctrip.android.reactnative.views.scroll.QReactScrollableViewManager;
import ctrip.android.reactnative.views.scrollview.CustomScrollViewManager;
import ctrip.android.reactnative.views.scrollview.ScrollFooterManager;
import ctrip.android.reactnative.views.scrollview.ScrollHeaderManager;
import ctrip.android.reactnative.views.svg.SvgPackage;
import ctrip.android.reactnative.views.swipeview.SwipeViewManager;
import ctrip.android.reactnative.views.video.ReactVideoViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CRNProvider {
	/**
	 * Built lazily by provideResourceModuleConfig and then returned as the same instance on every
	 * call. A change one caller makes to it is therefore seen by later callers.
	 */
	private static HashMap<String, String> mResourceModuleConfigMap;

	public static HashMap<String, String> provideResourceModuleConfig() {
		// A non-null cache means the map is already filled, so the entries below are added only on
		// the first call.
		if (mResourceModuleConfigMap != null) return mResourceModuleConfigMap;

		mResourceModuleConfigMap = new HashMap<String, String>();
		// Keys are short module names and values are dotted package names. A lookup of a key not
		// listed here returns null.
		mResourceModuleConfigMap.put("main", "ctrip.android.view");
		mResourceModuleConfigMap.put("publicproduct", "ctrip.android.publicproduct");
		mResourceModuleConfigMap.put("flight", "ctrip.android.flight");
		mResourceModuleConfigMap.put("flightdispatch", "ctrip.android.flight.dispatch");
		mResourceModuleConfigMap.put("flightusecar", "ctrip.android.flight.usecar");
		mResourceModuleConfigMap.put("flightpassenger", "ctrip.android.flight.passenger");
		mResourceModuleConfigMap.put("hotel", "ctrip.android.hotel");
		mResourceModuleConfigMap.put("hotelmap", "ctrip.android.hotel.map");
		mResourceModuleConfigMap.put("hotelorder", "ctrip.android.hotel.order");
		mResourceModuleConfigMap.put("hoteldetail", "ctrip.android.hotel.detail");
		mResourceModuleConfigMap.put("hoteltool", "ctrip.android.hotel.tool");
		mResourceModuleConfigMap.put("destination", "ctrip.android.destination");
		mResourceModuleConfigMap.put("destinationschedule", "ctrip.android.destination.schedule");
		mResourceModuleConfigMap.put("destinationstrategy", "ctrip.android.destination.strategy");
		mResourceModuleConfigMap.put("qrcode", "ctrip.android.qrcode");
		mResourceModuleConfigMap.put("myctrip", "ctrip.android.myctrip");
		mResourceModuleConfigMap.put("login", "ctrip.android.login");
		mResourceModuleConfigMap.put("schedule", "ctrip.android.schedule");
		mResourceModuleConfigMap.put("schedulejan", "ctrip.android.schedule.jan");
		mResourceModuleConfigMap.put("train", "ctrip.android.train");
		mResourceModuleConfigMap.put("trainpart", "ctrip.android.train.part");
		mResourceModuleConfigMap.put("search", "ctrip.android.search");
		mResourceModuleConfigMap.put("voice", "ctrip.android.voice");
		mResourceModuleConfigMap.put("call", "ctrip.android.call");
		mResourceModuleConfigMap.put("chat", "ctrip.android.chat");
		mResourceModuleConfigMap.put("pay", "ctrip.android.pay");
		mResourceModuleConfigMap.put("translator", "ctrip.android.translator");
		mResourceModuleConfigMap.put("webdav", "ctrip.android.webdav");
		mResourceModuleConfigMap.put("customerservice", "ctrip.android.customerservice");
		mResourceModuleConfigMap.put("tour", "ctrip.android.tour");
		mResourceModuleConfigMap.put("debug", "ctrip.android.debug");
		mResourceModuleConfigMap.put("crn", "ctrip.android.reactnative");
		return mResourceModuleConfigMap;
	}

	/**
	 * Each call creates a new instance of every built-in module bound to the given context, so the
	 * built-ins from one call are not shared with another context.
	 */
	public static List<NativeModule> provideNativeModules(final ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<>();
		// Arrays.asList gives a fixed-size list, so it is copied into the ArrayList to leave the
		// result open for the extension modules appended next.
		modules.addAll(Arrays.<NativeModule>asList(
				new CRNNativeCall(reactContext),
				new CRNHTTPClient(reactContext),
				new CRNSOTPClient(reactContext),
				new CRNApplicationEnv(reactContext),
				new CRNDeviceEnv(reactContext),
				new CRNChannelEnv(reactContext),
				new CRNNativeResource(reactContext),
				new PickerViewModule(reactContext),
				new RNSoundModule(reactContext)
		));
		// Host modules go after the built-ins. The host must return a list, possibly empty,
		// because addAll throws NullPointerException on null.
		modules.addAll(CRNConfig.getContextConfig().getExtNativeModules(reactContext));
		return modules;
	}

	/**
	 * Follows the same pattern as provideNativeModules: fresh built-in view managers first, then
	 * the host's extensions for this context.
	 */
	public static List<ViewManager> provideViewManagers(ReactApplicationContext reactContext) {
		List<ViewManager> viewManagers = new ArrayList<>();
		viewManagers.addAll(Arrays.<ViewManager>asList(
				new HtmlTextManager(),
				new SwipeViewManager(),
				new LoadingViewManager(),
				new RecyclerHeaderViewManager(),
				new RecyclerViewManager(),
				new BlurViewManager(),
				new QReactScrollableViewManager(),
				new LinearGradientManager(),
				new ReactVideoViewManager(),
				new CustomScrollViewManager(),
				new ScrollHeaderManager(),
				new ScrollFooterManager(),
				new LottieAnimationManager(),
				new AutoHeightWebViewManager()
				));
		// Appended last, so the result holds the fourteen built-in managers followed by the
		// host's. A null list from the host makes addAll throw.
		viewManagers.addAll(CRNConfig.getContextConfig().getExtViewManagers(reactContext));
		return viewManagers;
	}

	/**
	 * Takes no context, unlike the module and view-manager methods. The plugins are plain objects
	 * created anew on each call.
	 */
	public static List<CRNPlugin> providePlugins() {
		List<CRNPlugin> plugins = new ArrayList<>();
		plugins.addAll(Arrays.<CRNPlugin>asList(
				new CRNPagePlugin(),
				new CRNABTestPlugin(),
				new CRNToastPlugin(),
				new CRNEncryptPlugin(),
				new CRNEnvPlugin(),
				new CRNLogPlugin(),
				new CRNNotificationPlugin(),
				new CRNMobileConfigPlugin(),
				new CRNDevPlugin(),
				new CRNScreenShotPlugin(),
				new CRNEventPlugin(),
				new CRNZipPlugin(),
				new CRNPackageInfoPlugin(),
				new CRNLoadingPlugin(),
				new CRNUBTPlugin(),
				new CRNSotpCookiePlugin(),
				new CRNStoragePlugin(),
				new CRNScreenPlugin()
		));
		// Extension plugins from the host follow the eighteen built-ins. As with the other lists,
		// an empty list adds nothing and null makes addAll throw.
		plugins.addAll(CRNConfig.getContextConfig().getExtCRNPlugins());
		return plugins;
	}

	/**
	 * The core React Native shell package comes first, then the layer's own base package, then the
	 * SVG and gesture-handler packages.
	 */
	public static List<ReactPackage> provideReactPackages() {
		List<ReactPackage> reactPackages = new ArrayList<>();
		reactPackages.addAll(Arrays.<ReactPackage>asList(
				new MainReactPackage(),
				new CRNBaseReactPackage(),
				new SvgPackage(),
				new RNGestureHandlerPackage()
		));
		// Host packages are appended after these four. An empty list adds nothing, and null makes
		// addAll throw.
		reactPackages.addAll(CRNConfig.getContextConfig().getExtReactPackages());
		return reactPackages;
	}
}
