/*
 * Exports a fixed table of toolbar icon descriptors to JavaScript as the constant "images" of the
 * NativeResource module. Each entry is a new map with the same three keys: uri holds a bare image
 * name, and width and height are both 33. Most icons have a _text companion key, and all but the
 * location pair point that companion at a separate image.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class CRNNativeResource extends ReactContextBaseJavaModule {

    /**
     * Shared key names keep every descriptor in the same shape for the JS side.
     */
    private final static  String URI = "uri";
    private final static String WIDTH = "width";
    private final static String HEIGHT = "height";

    public CRNNativeResource(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NativeResource";
    }

    @Override
    public Map<String, Object> getConstants() {

        final Map<String, Object> constants = new HashMap<>();
        // Keyed by the JS-facing icon name; the nested maps are built fresh on each call.
        final Map<String, Object> imagesMap = new HashMap<>();

        //返回图片
        final Map<String, Object> backIcon = new HashMap<String, Object>();
        // The only icon without a _text companion.
        backIcon.put(URI, "common_btn_back_arrow");
        // Every entry uses 33 by 33 with no shared constant, so a size change must be made in each
        // block.
        backIcon.put(WIDTH, 33);
        backIcon.put(HEIGHT, 33);
        // JS looks up the key icon_back, not the image name.
        imagesMap.put("icon_back", backIcon);

        //首页图片
        final Map<String, Object> homeIcon = new HashMap<String, Object>();
        homeIcon.put(URI, "common_icon_home");
        homeIcon.put(WIDTH, 33);
        homeIcon.put(HEIGHT, 33);
        imagesMap.put("icon_home", homeIcon);

        //首页text
        final Map<String, Object> homeTextIcon = new HashMap<String, Object>();
        // Each _text variant adds a _text suffix to its base icon's key and to the base image
        // name, except for location.
        homeTextIcon.put(URI, "common_icon_home_text");
        homeTextIcon.put(WIDTH, 33);
        homeTextIcon.put(HEIGHT, 33);
        imagesMap.put("icon_home_text", homeTextIcon);

        //拨打客服
        final Map<String, Object> phoneIcon = new HashMap<String, Object>();
        // The phone entries and the customer service entries below are distinct keys with distinct
        // images.
        phoneIcon.put(URI, "common_icon_phone");
        phoneIcon.put(WIDTH, 33);
        phoneIcon.put(HEIGHT, 33);
        imagesMap.put("icon_phone", phoneIcon);

        //拨打客服text
        final Map<String, Object> phoneTextIcon = new HashMap<String, Object>();
        phoneTextIcon.put(URI, "common_icon_phone_text");
        phoneTextIcon.put(WIDTH, 33);
        phoneTextIcon.put(HEIGHT, 33);
        imagesMap.put("icon_phone_text", phoneTextIcon);

        //收藏
        final Map<String, Object> favoriteIcon = new HashMap<String, Object>();
        // icon_favorite uses the unfavorite image, the state before saving, while icon_favorited
        // below uses the favorite image.
        favoriteIcon.put(URI, "common_icon_hybrid_unfavorite");
        favoriteIcon.put(WIDTH, 33);
        favoriteIcon.put(HEIGHT, 33);
        imagesMap.put("icon_favorite", favoriteIcon);

        //收藏Text
        final Map<String, Object> favoriteTextIcon = new HashMap<String, Object>();
        favoriteTextIcon.put(URI, "common_icon_hybrid_unfavorite_text");
        favoriteTextIcon.put(WIDTH, 33);
        favoriteTextIcon.put(HEIGHT, 33);
        imagesMap.put("icon_favorite_text", favoriteTextIcon);

        //收藏后Icon
        final Map<String, Object> favoritedIcon = new HashMap<String, Object>();
        // Exported alongside icon_favorite, so both states are available at once.
        favoritedIcon.put(URI, "common_icon_hybrid_favorite");
        favoritedIcon.put(WIDTH, 33);
        favoritedIcon.put(HEIGHT, 33);
        imagesMap.put("icon_favorited", favoritedIcon);

        //收藏后text
        final Map<String, Object> favoritedTextIcon = new HashMap<String, Object>();
        favoritedTextIcon.put(URI, "common_icon_hybrid_favorite_text");
        favoritedTextIcon.put(WIDTH, 33);
        favoritedTextIcon.put(HEIGHT, 33);
        imagesMap.put("icon_favorited_text", favoritedTextIcon);

        //分享
        final Map<String, Object> shareIcon = new HashMap<String, Object>();
        // The share images carry the same hybrid infix as the favorite ones.
        shareIcon.put(URI, "common_icon_hybrid_share");
        shareIcon.put(WIDTH, 33);
        shareIcon.put(HEIGHT, 33);
        imagesMap.put("icon_share", shareIcon);

        //分享text
        final Map<String, Object> shareTextIcon = new HashMap<String, Object>();
        shareTextIcon.put(URI, "common_icon_hybrid_share_text");
        shareTextIcon.put(WIDTH, 33);
        shareTextIcon.put(HEIGHT, 33);
        imagesMap.put("icon_share_text", shareTextIcon);

        //搜索
        final Map<String, Object> searchIcon = new HashMap<String, Object>();
        // The search and more icons use names without separators, common_iconzoomnormal and
        // common_iconmorenormal, unlike the other entries.
        searchIcon.put(URI, "common_iconzoomnormal");
        searchIcon.put(WIDTH, 33);
        searchIcon.put(HEIGHT, 33);
        imagesMap.put("icon_search", searchIcon);

        //搜索text
        final Map<String, Object> searchTextIcon = new HashMap<String, Object>();
        searchTextIcon.put(URI, "common_iconzoomnormal_text");
        searchTextIcon.put(WIDTH, 33);
        searchTextIcon.put(HEIGHT, 33);
        imagesMap.put("icon_search_text", searchTextIcon);

        //更多
        final Map<String, Object> moreIcon = new HashMap<String, Object>();
        moreIcon.put(URI, "common_iconmorenormal");
        moreIcon.put(WIDTH, 33);
        moreIcon.put(HEIGHT, 33);
        imagesMap.put("icon_more", moreIcon);

        //更多text
        final Map<String, Object> moreTextIcon = new HashMap<String, Object>();
        moreTextIcon.put(URI, "common_iconmorenormal_text");
        moreTextIcon.put(WIDTH, 33);
        moreTextIcon.put(HEIGHT, 33);
        imagesMap.put("icon_more_text", moreTextIcon);

        //客服
        final Map<String, Object> customerServiceIcon = new HashMap<String, Object>();
        // Separate from icon_phone, with its own image.
        customerServiceIcon.put(URI, "common_icon_customer_service");
        customerServiceIcon.put(WIDTH, 33);
        customerServiceIcon.put(HEIGHT, 33);
        imagesMap.put("icon_customer_service", customerServiceIcon);

        //客服text
        final Map<String, Object> customerServiceTextIcon = new HashMap<String, Object>();
        customerServiceTextIcon.put(URI, "common_icon_customer_service_text");
        customerServiceTextIcon.put(WIDTH, 33);
        customerServiceTextIcon.put(HEIGHT, 33);
        imagesMap.put("icon_customer_service_text", customerServiceTextIcon);

        //定位
        final Map<String, Object> locationIcon = new HashMap<String, Object>();
        // Location is the one pair that shares an image: both keys point at change_salecity, not
        // at a common_ name.
        locationIcon.put(URI, "change_salecity");
        locationIcon.put(WIDTH, 33);
        locationIcon.put(HEIGHT, 33);
        imagesMap.put("icon_location", locationIcon);

        //定位text
        final Map<String, Object> locationTextIcon = new HashMap<String, Object>();
        // Same uri as icon_location, so JS gets identical images under both keys.
        locationTextIcon.put(URI, "change_salecity");
        locationTextIcon.put(WIDTH, 33);
        locationTextIcon.put(HEIGHT, 33);
        imagesMap.put("icon_location_text", locationTextIcon);

        // Nested as a single "images" constant, so JS reads, for example, images.icon_back.uri.
        constants.put("images", imagesMap);

        return constants;
    }
}
