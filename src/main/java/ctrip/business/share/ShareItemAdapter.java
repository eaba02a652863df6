/*
 * Builds the list of share targets that a RecyclerView shows, then binds each one to an icon, a
 * label and a set of view tags. The constructor fills the shared items list once, choosing among
 * three builders by shareSource: IM contacts from the config source, a short flag-filtered set, or
 * a pass over every CTShareType. Each entry is a HashMap read back by bindItemViewHolder through
 * string keys such as "item", "image", "imagePath", "sharetype" and "imID". A click hands the
 * tapped item view to the registered listener, which can recover the entry from the tags set
 * during binding.
 */
package ctrip.business.share;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.business.share.CTShare.CTShareType;
import ctrip.business.share.util.CTShareConfig;
import ctrip.business.share.util.CTShareUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.ShareItemViewHolder>{

    private Context          context;
    /**
     * One map per share entry, in display order; stays null when the chosen source yields nothing,
     * so getItemCount must treat null as empty.
     */
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Bitmask of wanted targets, tested bit by bit in both builders; zero and negative values get
     * special handling in buildAllShareItems.
     */
    private int shareFlags;

    /**
     * Caller-supplied extra entries, read only while building the full list for the
     * CTShareTypeCustom case.
     */
    private ArrayList<CTShareCustomItem> customItems;

    /**
     * Receives the tapped item view itself, not a position, so handlers read the share type and
     * IDs from its tags.
     */
    public static interface OnItemClickListener {
        void onItemClick(View v);
    }
    /**
     * Called without a null check in the click handler, so setListener must run before the first
     * item can be clicked.
     */
    private OnItemClickListener listener;

    @Override
    public void onBindViewHolder(ShareItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(ShareItemViewHolder holder, int position, List<Object> payload) {
        // Payloads are passed to the base adapter, whose default implementation calls the
        // two-argument onBindViewHolder, so every partial update becomes a full rebind.
        bindViewHolderWithPayloads(holder, position, payload);
    }

    @Override
    public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * 設置單項點擊事件
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * shareSource 1 builds an IM contact list, 2 builds the short flag-filtered list, and any
     * other value builds the full list from every share type.
     */
    public ShareItemAdapter(Context context, int shareFlags, int shareSource, ArrayList<CTShareCustomItem> shareItems){
        this.context             = context;
        this.shareFlags      = shareFlags;
        this.customItems     = shareItems;

        if (shareSource == 1){
            // 分享渠道為聯絡人
            CTShareConfig.IShareConfigSource dataSource = CTShareConfig.getInstance().getShareConfigSource();

            // When the config source is missing or the user is not an IM user, items stays null
            // and the list shows no rows.
            if ((dataSource != null) && (dataSource.isIMUser())) {
                JSONArray imList = dataSource.getIMList(4);
                try {
                    items = new ArrayList<HashMap<String, Object>>();
                    // The length check sits in the loop condition, so a returned array longer than
                    // four adds no contacts at all, though the "more" entry below is still
                    // appended.
                    for (int i = 0; i < imList.length() && imList.length()<= 4; i++) {
                        JSONObject jsonObject = imList.getJSONObject(i);
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("sharetype", CTShare.CTShareType.CTShareTypeIMDetail);
                        item.put("imagePath", jsonObject.getString("avatarUrl"));
                        item.put("item", jsonObject.getString("displayTitle"));
                        item.put("imID", jsonObject.getString("conversationId"));
                        items.add(item);
                    }
                } catch (JSONException e) {
                    // A malformed contact stops the loop; contacts already added are kept and the
                    // "more" entry is still appended after them.
                    e.printStackTrace();
                }
                // 更多聯絡人
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("sharetype", CTShare.CTShareType.CTShareTypeIMFriend);
                item.put("image", R.drawable.ico_share_sdk_more_im);
                item.put("item", context.getResources().getString(R.string.share_sdk_more_im));
                item.put("imID", "more");
                items.add(item);
            }
        }else if(shareSource == 2){
            items = buildShareItems();
        }else {
            items = buildAllShareItems();
        }
    }

    public void bindViewHolderWithPayloads(ShareItemViewHolder holder, int position, List<Object> payloads){
        // Delegates to RecyclerView.Adapter's payload-aware bind instead of handling payloads
        // here.
        super.onBindViewHolder(holder, position, payloads);
    }

    public ShareItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        // Inflated with attachToRoot false because RecyclerView adds the view to the parent
        // itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.alter_share_sdk_item, parent, false);
        ShareItemViewHolder viewHolder = new ShareItemViewHolder(itemView);

        // One listener per created holder is reused across rebinds, which is why the clicked entry
        // is identified by view tags rather than by a captured position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onItemClick(v);
            }
        });

        return viewHolder;
    }

    public void bindItemViewHolder(ShareItemViewHolder holder, int position){
        //-------------------- 資料 ----------------------
        HashMap<String, Object> sharePlatformItem = items.get(position);

        // 分享 icon
        int iconResId = 0;
        String title = "";
        String tag = "";
        String title2 = "";
        String link = "";
        // Defaults used when a map lacks a key: empty strings, icon 0 and the None share type, so
        // the tag calls below never receive null.
        CTShareType shareType = CTShare.CTShareType.CTShareTypeNone;

        if (sharePlatformItem.get("item") != null) {
            // 分享標題
            title = (String)sharePlatformItem.get("item");
        }

        if(sharePlatformItem.get("sharetype") != null){
            // 分享平台類型
            shareType = (CTShare.CTShareType)sharePlatformItem.get("sharetype");
        }
        //分享渠道
        switch (shareType){
            // Custom and IM contact entries carry a remote image path under "imagePath", so they
            // are loaded through the config source instead of from a drawable resource.
            case CTShareTypeCustom:
            case CTShareTypeIMDetail: {
                String imageUrl = "";
                if (sharePlatformItem.get("imagePath") != null) {
                    imageUrl = (String) sharePlatformItem.get("imagePath");
                }
                CTShareConfig.IShareConfigSource imageLoader = CTShareConfig.getInstance().getShareConfigSource();
                imageLoader.displayImage(imageUrl, holder.icon);
            }
            break;
            default: {
                // Built-in entries store a drawable id under "image"; without it iconResId stays 0
                // and setImageResource receives 0.
                if (sharePlatformItem.get("image") != null) {
                    // 分享圖示 id
                    iconResId = (int)sharePlatformItem.get("image");
                }
                String bitmapPath = "drawable://" + iconResId;
                holder.icon.setImageResource(iconResId);
            }
            break;
        }
        // 分享標題
        holder.title.setText(title);

        // Only IM entries set "imID"; for other entries the tag is the empty string.
        if(sharePlatformItem.get("imID") != null) {
            // 聯絡人 ID
            tag = (String)sharePlatformItem.get("imID");
        }
        // "type" and "link" come only from custom entries and are stored under the promo tags so a
        // click handler can read the custom type and its link.
        if(sharePlatformItem.get("type") != null) {
            title2 = (String)sharePlatformItem.get("type");
        }
        if(sharePlatformItem.get("link") != null) {
            link = (String)sharePlatformItem.get("link");
        }


        //-------------------- 屬性 ----------------------
        // 分享平台類型
        holder.itemView.setTag(R.id.share_type, shareType);
        // 聯絡人 ID
        holder.itemView.setTag(R.id.share_im_id, tag);
        holder.itemView.setTag(R.id.promo_box_img, title2);
        //跳转链接
        holder.itemView.setTag(R.id.promo_content_html, link);
    }

    @Override
    public int getItemCount() {
        // Returns zero when items is null, which covers a missing context and the IM source for a
        // non-IM user.
        return items!=null?items.size():0;
    }

    /**
     * Looks up the icon and title views once per inflated item so binding does not search the
     * layout again.
     */
    public class ShareItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        public ShareItemViewHolder(View view) {
            super(view);
            icon    = (ImageView) view.findViewById(R.id.item_imageView_share_sdk);
            title = (TextView) view.findViewById(R.id.item_textView_share_sdk);
        }
    }

    /**
     * 根據分享類型清單產生默認的 Item 數組
     */
    private ArrayList<HashMap<String, Object>> buildShareItems(){
        // Returns null rather than an empty list when there is no context or resources;
        // getItemCount then reports zero rows.
        if (context == null)
            return null;

        Resources res = context.getResources();
        if (res == null)
            return null;

        ArrayList<HashMap<String, Object>> defaultShareItems = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> item;

        // Each target needs both its flag bit and a visibility check from CTShareUtil; the fixed
        // order here is the display order. For example, shareFlags 0x1001 yields save-photo then
        // WeChat, while 0 yields an empty list.
        if ((shareFlags & 0x1000) == 0x1000
                && CTShareUtil.getInstance().isShowShareBtWithShareType(CTShare.CTShareType.CTShareTypeBuildPic)){
            // 保存圖片
            item = new HashMap<String, Object>();
            item.put("image", R.drawable.ico_share_sdk_save_photo);
            item.put("item", res.getString(R.string.share_sdk_save_photo));
            item.put("sharetype", CTShare.CTShareType.CTShareTypeBuildPic);
            defaultShareItems.add(item);
        }

        // 微信
        if ((shareFlags & 0x1) == 0x1
                && CTShareUtil.getInstance().isShowShareBtWithShareType(CTShare.CTShareType.CTShareTypeWeixinFriend)){
            item = new HashMap<String, Object>();
            item.put("image", R.drawable.ico_share_sdk_wechat);
            item.put("item", res.getString(R.string.share_sdk_wechat));
            item.put("sharetype", CTShare.CTShareType.CTShareTypeWeixinFriend);
            defaultShareItems.add(item);
        }

        // 微信朋友圈
        if((shareFlags & 0x2) == 0x2
                && CTShareUtil.getInstance().isShowShareBtWithShareType(CTShare.CTShareType.CTShareTypeWeixinCircle)){
            item = new HashMap<String, Object>();
            item.put("image", R.drawable.ico_share_sdk_friends);
            item.put("item", res.getString(R.string.share_sdk_wechat_friend));
            item.put("sharetype", CTShare.CTShareType.CTShareTypeWeixinCircle);
            defaultShareItems.add(item);
        }

        // 微博
        if((shareFlags & 0x4) == 0x4
                && CTShareUtil.getInstance().isShowShareBtWithShareType(CTShare.CTShareType.CTShareTypeSinaWeibo)){
            item = new HashMap<String, Object>();
            item.put("image", R.drawable.ico_share_sdk_sina);
            item.put("item", res.getString(R.string.share_sdk_sina));
            item.put("sharetype", CTShare.CTShareType.CTShareTypeSinaWeibo);
            defaultShareItems.add(item);
        }

        // QQ
        if((shareFlags & 0x8) == 0x8
                && CTShareUtil.getInstance().isShowShareBtWithShareType(CTShare.CTShareType.CTShareTypeQQ)){
            item = new HashMap<String, Object>();
            item.put("image", R.drawable.ico_share_sdk_qq);
            item.put("item", res.getString(R.string.share_sdk_qq));
            item.put("sharetype", CTShare.CTShareType.CTShareTypeQQ);
            defaultShareItems.add(item);
        }

        return defaultShareItems;
    }

    /**
     * Walks every CTShareType in enum declaration order, so the display order follows the enum,
     * not the order of the cases below.
     */
    private ArrayList<HashMap<String, Object>> buildAllShareItems(){
        if (context == null)
            return null;

        Resources res = context.getResources();
        if (res == null)
            return null;

        HashMap<String, Object> item = null;
        ArrayList<HashMap<String, Object>> defaultShareItems = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> list  = null;

        CTShareType[] shareTypes = CTShareType.values();
        for (CTShareType type :shareTypes){
            item = null;
            // A type hidden by CTShareUtil is skipped before its flag is even checked.
            if (!CTShareUtil.getInstance().isShowShareBtWithShareType(type)){
                continue;
            }
            switch (type){
                // 保存圖片
                case CTShareTypeBuildPic: {
                    // Unlike the other single types, zero does not enable this entry: only a
                    // negative value or bit 0x1000 does. With shareFlags 0 every other built-in
                    // type appears but this one does not.
                    if ((shareFlags != 0) && ((shareFlags <= 0) || ((shareFlags & 0x1000) == 0x1000))){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_images);
                        item.put("item", res.getString(R.string.share_sdk_images));
                        item.put("sharetype", CTShareType.CTShareTypeBuildPic);
                    }
                }
                break;

                // 微信
                case CTShareTypeWeixinFriend: {
                    // Zero or a negative mask means show every type; otherwise only the matching
                    // bit counts, e.g. 0x3 enables WeChat and WeChat Moments.
                    if ((shareFlags <= 0) || ((shareFlags & 0x1) == 0x1)){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_wechat);
                        item.put("item", res.getString(R.string.share_sdk_wechat));
                        item.put("sharetype", CTShareType.CTShareTypeWeixinFriend);
                    }
                }
                break;

                // 微信朋友圈
                case CTShareTypeWeixinCircle: {
                    if ((shareFlags <= 0) || ((shareFlags & 0x2) == 0x2)){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_friends);
                        item.put("item", res.getString(R.string.share_sdk_wechat_friend));
                        item.put("sharetype", CTShareType.CTShareTypeWeixinCircle);
                    }
                }
                break;

                // 新浪微博
                case CTShareTypeSinaWeibo: {
                    if ((shareFlags <= 0) || ((shareFlags & 0x4) == 0x4)){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_sina);
                        item.put("item", res.getString(R.string.share_sdk_sina));
                        item.put("sharetype", CTShareType.CTShareTypeSinaWeibo);
                    }
                }
                break;

                // QQ
                case CTShareTypeQQ: {
                    if ((shareFlags <= 0) || ((shareFlags & 0x8) == 0x8)){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_qq);
                        item.put("item", res.getString(R.string.share_sdk_qq));
                        item.put("sharetype", CTShareType.CTShareTypeQQ);
                    }
                }
                break;

                // QZone
                case CTShareTypeQQZone: {
                    if ((shareFlags <= 0) || ((shareFlags & 0x10) == 0x10)){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_qzone);
                        item.put("item", res.getString(R.string.share_sdk_qzone));
                        item.put("sharetype", CTShareType.CTShareTypeQQZone);
                    }
                }
                break;

                // SMS
                case CTShareTypeSMS: {
                    if ((shareFlags <= 0) || ((shareFlags & 0x20) == 0x20)){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_message);
                        item.put("item", res.getString(R.string.share_sdk_sms));
                        item.put("sharetype", CTShareType.CTShareTypeSMS);
                    }
                }
                break;

                // E-mail
                case CTShareTypeEmail: {
                    if ((shareFlags <= 0) || ((shareFlags & 0x40) == 0x40)){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_email);
                        item.put("item", res.getString(R.string.share_sdk_email));
                        item.put("sharetype", CTShareType.CTShareTypeEmail);
                    }
                }
                break;

                // Copy
                case CTShareTypeCopy: {
                    if ((shareFlags <= 0) || ((shareFlags & 0x80) == 0x80)){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_clipboard);
                        item.put("item", res.getString(R.string.share_sdk_copy));
                        item.put("sharetype", CTShareType.CTShareTypeCopy);
                    }
                }
                break;

                case CTShareTypeOSMore: {
                    if ((shareFlags <= 0) || ((shareFlags & 0x100) == 0x100)){
                        item = new HashMap<String, Object>();
                        item.put("image", R.drawable.ico_share_sdk_more);
                        item.put("item", res.getString(R.string.share_sdk_more_info_button_text));
                        item.put("sharetype", CTShareType.CTShareTypeOSMore);
                    }
                }
                break;

                // IMFriend
                case CTShareTypeIMFriend: {
                    // Needs bit 0x400 (or a non-positive mask) but not both 0x400 and 0x800. So
                    // 0x400 includes it, 0xC00 excludes it, and -1 excludes it because every bit
                    // is set, while 0 includes it.
                    if (((shareFlags <= 0) || ((shareFlags & 0x400) == 0x400))
                            && (!((shareFlags & 0x800) == 0x800) || !((shareFlags & 0x400) == 0x400))){
                        CTShareConfig.IShareConfigSource dataSource = CTShareConfig.getInstance().getShareConfigSource();
                        if ((dataSource != null) && (dataSource.isIMUser())) {
                            item = new HashMap<String, Object>();
                            item.put("image", R.drawable.ico_share_sdk_im);
                            item.put("item", res.getString(R.string.share_sdk_im));
                            item.put("sharetype", CTShareType.CTShareTypeIMFriend);
                        }
                    }
                }
                break;

                // CTShareTypeCustom
                case CTShareTypeCustom: {
                    // Like save-photo, a zero mask does not enable custom entries; a negative mask
                    // or bit 0x2000 does, and only when at least one custom item was supplied.
                    if ((shareFlags != 0) && ((shareFlags <= 0) || (((shareFlags & 0x2000) == 0x2000))) && ((customItems != null) && customItems.size() > 0)){
                        list = new ArrayList<HashMap<String, Object>>();
                        for (CTShareCustomItem customItem : customItems){
                            // An entry is kept only with a non-empty icon, title and type; the
                            // link may be empty.
                            if (!StringUtil.emptyOrNull(customItem.customIcon) && !StringUtil.emptyOrNull(customItem.customTitle)){
                                if (!StringUtil.emptyOrNull(customItem.customType)) {
                                    item = new HashMap<String, Object>();
                                    item.put("sharetype", CTShare.CTShareType.CTShareTypeCustom);
                                    item.put("imagePath", customItem.customIcon);
                                    item.put("item", customItem.customTitle);
                                    item.put("type", customItem.customType);
                                    //跳转链接
                                    item.put("link", customItem.customLink);

                                    // The size is tested before adding, so up to eleven custom
                                    // entries are collected.
                                    if (list.size() <= 10) {
                                        list.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

                default:
                    break;
            }

            // For custom entries, item is the last valid one built, so it is null when none passed
            // the checks and nothing is added. The size check runs before adding, so a single
            // entry can bring the list to eleven, and the custom batch can push it past that.
            if ((item != null) && (defaultShareItems.size() <= 10)) {
                if (list != null && list.size() > 0) {
                    defaultShareItems.addAll(list);
                    // Clearing list means later types fall through to adding their single item.
                    list = null;
                } else {
                    defaultShareItems.add(item);
                }
            }
        }

        // 配置 position
        int i = 0;
        // Numbers entries 0, 1, 2 and so on in final display order under the "position" key; the
        // short list built by buildShareItems gets no positions.
        for (HashMap<String, Object> config :defaultShareItems){
            config.put("position", i);
            i++;
        }

        return defaultShareItems;
    }

}
