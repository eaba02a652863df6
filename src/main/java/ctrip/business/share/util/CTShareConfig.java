package ctrip.business.share.util;

import android.content.Context;
import android.widget.ImageView;

import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the app's share config source: the IM contacts and chat, images, custom entries and the
 * promo of the share panel. The app installs it at start (ShareConfigSource).
 */
public class CTShareConfig {
    private static final CTShareConfig instance = new CTShareConfig();
    private IShareConfigSource shareConfigSource;

    public static CTShareConfig getInstance() {
        return instance;
    }

    public IShareConfigSource getShareConfigSource() {
        return shareConfigSource;
    }

    public void setShareConfigSource(IShareConfigSource source) {
        this.shareConfigSource = source;
    }

    public interface IShareConfigSource {
        boolean isIMUser();

        /** The latest conversations, at most num: avatarUrl, displayTitle, conversationId. */
        JSONArray getIMList(int num);

        void loadBitmap(String url, ImageLoadListener listener);

        void doIMOnClick(Context context, CTShareModel model, CTIMShareResultListener listener, String baseInfo);

        void displayImage(String url, ImageView imageView);

        void doCustomOnClick(Context context, String type);

        /** The mobile config CTShareActivity: {"Prolist": [...]}. */
        JSONObject getPromoFromMobileConfig();
    }

    public interface CTIMShareResultListener {
        void onIMShareResultBlock(CTShare.CTShareResult result, String message);
    }

    public interface ImageLoadListener {
    }
}
