/*
 * Supplies share configuration to CTShareConfig. The lazily created singleton registers itself as
 * CTShareConfig's source when it is constructed. IM queries and the IM click are forwarded over
 * the Bus to "chat/..." paths. The promo comes from the "CTShareActivity" mobile config category,
 * parsed as JSON. The image loading, image display and custom click hooks do nothing.
 */
package ctrip.common.provider;

import android.content.Context;
import android.widget.ImageView;

import ctrip.android.bus.Bus;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.share.CTShareModel;
import ctrip.business.share.util.CTShareConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: share config info source
 */
public class ShareConfigSource implements CTShareConfig.IShareConfigSource {
	private static volatile ShareConfigSource instance;
	private CTShareConfig shareConfig;
	
	/**
	 * Double-checked locking on the volatile field creates one instance; only the first caller's
	 * context reaches the constructor, which does not use it.
	 */
	public static ShareConfigSource getInstance(Context context){
		if(instance == null){
			synchronized (ShareConfigSource.class) {
				if(instance == null){
					instance = new ShareConfigSource(context);
				}
			}
		}
		return instance;
	}
	
	private ShareConfigSource(Context context) {
		shareConfig = CTShareConfig.getInstance();
		shareConfig.setShareConfigSource(this);
	}
	
	@Override
	public boolean isIMUser() {
		// A non-null result is cast to Boolean; null means the user is not an IM user.
		Object object = Bus.callData(null, "chat/bIMUser");
		if(object != null){
			return (Boolean)object;
		}
		return false;
	}

	@Override
	public JSONArray getIMList(int num) {
		// Returns null when the bus gives null or anything other than a JSONArray.
		Object object = Bus.callData(null, "chat/getLatestConversationOnJson",num);
		if(object != null && object instanceof JSONArray){
			return (JSONArray)object;
		}
		return null;
	}

	@Override
	public void loadBitmap(String url, CTShareConfig.ImageLoadListener listener) {
	}

	@Override
	public void doIMOnClick(Context context, CTShareModel model, CTShareConfig.CTIMShareResultListener listener, String baseInfo) {
		Bus.callData(context, "chat/jumpSharePage", model, listener, baseInfo);
	}

	@Override
	public void displayImage(String url, ImageView imageView) {
	}

	@Override
	public void doCustomOnClick(Context context, String type) {
	}

	@Override
	public JSONObject getPromoFromMobileConfig() {
		CtripMobileConfigManager.CtripMobileConfigModel shareSwitch = CtripMobileConfigManager
				.getMobileConfigModelByCategory("CTShareActivity");
		// A missing model, missing content or content that is not a valid JSON object all yield
		// null.
		if (shareSwitch != null && shareSwitch.configContent != null) {
			try {
				return new JSONObject(shareSwitch.configContent);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

}
