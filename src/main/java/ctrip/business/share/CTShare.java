/*
 * Runs one share action: it shows a picker dialog or takes a fixed share type, records trace data,
 * then sends the chosen content to the matching share target. A dialog click reaches startToShare,
 * which stores the type, model, listener and IM id in fields and hands the model this instance's
 * handler. A handler message whose arg1 is DOWNLOAD_SUCCESS, DOWNLOAD_FAIL or DOWNLOAD_NOT then
 * calls dispatchShare, which reads those fields. So startToShare must run before dispatch. The
 * static dictionary collects the trace fields across all of these steps.
 */
package ctrip.business.share;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import ctrip.business.share.qqapi.ShareConfig;
import ctrip.business.share.qqapi.TencentEntryActivity;
import ctrip.business.share.system.EmailEntryActivity;
import ctrip.business.share.system.SMSEntryActivity;
import ctrip.business.share.util.CTLocLogUtil;
import ctrip.business.share.util.CTShareConfig;
import ctrip.business.share.util.CTShareUtil;
import ctrip.business.share.util.CTUtil;
import ctrip.business.share.wbsina.WBSinaAuth;
import ctrip.business.share.wbsina.WBSinaEntryActivity;
import ctrip.business.share.wxapi.WXBaseEntryActivity;
import ctrip.business.share.wxapi.WXShareTextHolder;
import ctrip.foundation.util.EncodeUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTShare {
    /**
     * Key names used when writing into the shared static dictionary that is passed to every
     * CTLocLogUtil.logTrace call.
     */
    private final String businessCodeKey = "businessCode";
    private final String clientIdKey = "clientId";
    private final String guidKey = "s_guid";
    private final String shareTypeKey = "shareType";
    private final String shareTitleKey = "shareTitle";
    private final String shareMessageKey = "shareMessage";
    private final String shareImageUrlKey = "shareImageUrl";
    private final String buCustomUrlKey = "buCustomUrl";
    private final String shareWebpageUrlKey = "shareWebpageUrl";

    /**
     * Codes read from Message.arg1 by the handler below; all three lead to the same dispatch.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int DOWNLOAD_NOT = 3;

    /**
     * Dispatches whatever share was last prepared by startToShare, whether the download succeeded,
     * failed or did not happen. Messages with any other arg1 are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case DOWNLOAD_SUCCESS:
                case DOWNLOAD_FAIL:
                case DOWNLOAD_NOT:
                    dispatchShare();
                    break;
            }
        }
    };
    /**
     * 活动Context
     */
    private Context context = null;
    /**
     * 业务基本信息
     */
    private String businessCode = null;
    /**
     * 业务独有的ID
     */
    private String clientID = null;

    /**
     * 分享类型
     */
    private CTShareType shareType = null;
    /**
     * 分享基本数据
     */
    private CTShareModel shareModel = null;
    /**
     * 分享结果回调
     */
    private CTShareResultListener resultListener = null;

    /**
     * Contact id taken from the clicked view's share_im_id tag, or "" when none. It is passed to
     * doIMOnClick only for CTShareTypeIMDetail.
     */
    private String imShareId = null;

    private ShareClickListener shareClickListener;
    /**
     * Extra dialog entries; they are only passed to the dialog when the requested shareTypes
     * include the CTShareTypeCustom bit.
     */
    private ArrayList<CTShareCustomItem> customItems;
    /**
     * Set once in the constructor from getPromoModel, and may be null.
     */
    private CTSharePromoModel promoModel;
    private String promoBoxImg;
    /**
     * Filled only on the doCustomShare path from the clicked view's tag. It is logged as
     * buCustomUrl and passed to doCustomOnClick, and keeps its last value across shares.
     */
    private String promoContentHtml;
    /**
     * Static, so it is shared by every CTShare instance. Entries are overwritten, not cleared, so
     * a key written by an earlier share stays until a later call replaces it.
     */
    public static HashMap<String, Object> dictionary = new HashMap<>();

    public static enum CTShareResult {
        CTShareResultNone(0),//初始值
        CTShareResultSuccess(1),//分享成功
        CTShareResultFail(2),//分享失败
        CTShareResultParamError(3),//分享参数错误
        CTShareResultCancel(4);//用户取消分享
        /**
         * Numeric code for each result, returned by getValue.
         */
        private int value;

        private CTShareResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each value is a distinct single bit, so types can be combined into the int shareTypes mask;
     * CTShareTypeNone is 0. For example WeixinFriend (1) plus Custom (8192) gives 8193.
     */
    public static enum CTShareType {
        CTShareTypeNone("None", 0),//初始值
        CTShareTypeCustom("CustomList", 1 << 13),//自定义
        CTShareTypeBuildPic("BigImg", 1 << 12),//生成图片
        CTShareTypeWeixinFriend("WeixinFriend", 1 << 0),//微信
        CTShareTypeWeixinCircle("WeixinCircle", 1 << 1),//微信朋友圈
        CTShareTypeQQ("QQ", 1 << 3),//QQ
        CTShareTypeQQZone("QQZone", 1 << 4), //QQZone
        CTShareTypeSinaWeibo("SinaWeibo", 1 << 2),//新浪
        CTShareTypeIMFriend("IM", 1 << 10),//IM
        CTShareTypeEmail("Email", 1 << 6),//邮件
        CTShareTypeSMS("SMS", 1 << 5),//短信
        CTShareTypeCopy("Copy", 1 << 7),//复制链接
        CTShareTypeOSMore("OSMore", 1 << 8),//更多
        CTShareTypeCancel("Cancel", 1 << 9),//取消
        CTShareTypeIMDetail("IMList", 1 << 11); //更多联系人
        private String name;
        private int value;

        private CTShareType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Case-insensitive match on the display name. For example "weixinfriend" returns
         * CTShareTypeWeixinFriend, while an unknown name or null returns CTShareTypeNone, because
         * equalsIgnoreCase(null) is false.
         */
        public static CTShareType getShareTypeByName(String name) {
            for (CTShareType shareType : CTShareType.values()) {
                if (shareType.getName().equalsIgnoreCase(name)) {
                    return shareType;
                }
            }
            return CTShareTypeNone;
        }
    }

    /**
     * 分享选择项被点击的选中的回调函数
     */
    public interface ShareItemSelectedListener {
        /**
         * 回调函数
         *
         * @param v 选中的View
         */
        void onItemSelected(View v);
    }

    /**
     * Fired by the dialog's cancel button; showShareDialog turns it into a CTShareResultCancel
     * callback.
     */
    public interface CancelClickListener {
        void onCancelClick();
    }

    /**
     * 分享结果回调
     */
    public interface CTShareResultListener {
        /**
         * 回调函数
         *
         * @param result  分享结果
         * @param type    分享类型
         * @param message 分享结果描述
         */
        public void onShareResultBlock(CTShareResult result, CTShareType type, String message);
    }

    /**
     * 分享数据源
     */
    public interface CTShareDataSourceListener {
        /**
         * 回调函数
         */
        public CTShareModel getShareModel(CTShareType shareType);
    }

    /**
     * Order matters: the share directory and platform config are set up before getPromoModel reads
     * config, and businessCode must already be set for the promo lookup to match.
     */
    public CTShare(Context ctx, String businessCode) {
        context = ctx;
        this.businessCode = businessCode;
        CTUtil.mkShareDir(ctx);
        initPlatformConfig();
        promoModel = getPromoModel();
    }

    /**
     * 初始化配置
     */
    private void initPlatformConfig() {
        // Copies manifest meta-data into static fields of the platform helper classes, so the last
        // CTShare constructed sets them for the whole process. Only a missing package is caught.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The stored meta-data value is Base64 text. It is decoded and then passed through
            // EncodeUtil.Decode before being kept as a string.
            WXShareTextHolder.text = new String(EncodeUtil.Decode(Base64.decode(applicationInfo.metaData.getString("WX_APP_ID"), Base64.NO_WRAP)));
            ShareConfig.appId = applicationInfo.metaData.getString("QQ_APP_ID");
            ShareConfig.appKey = applicationInfo.metaData.getString("QQ_APP_KEY");
            WBSinaAuth.CONSUMER_KEY = applicationInfo.metaData.getString("XLWB_APP_ID");
            WBSinaAuth.REDIRECTURL = applicationInfo.metaData.getString("XLWB_APP_REDIRECT_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first entry of the "Prolist" array whose businesscode list contains this
     * instance's businessCode. It returns null when there is no config, no array, no match, or a
     * JSONException. getString throws on a missing key, so one malformed entry ends the whole scan
     * with null.
     */
    public CTSharePromoModel getPromoModel() {
        JSONObject jsonObject = CTShareConfig.getInstance().getShareConfigSource().getPromoFromMobileConfig();
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("Prolist");
            if (jsonArray != null) {
                try {
                    if (jsonArray.length() > 0)
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            CTSharePromoModel model = new CTSharePromoModel();
                            model.bizCodeList = model.getBizCodesList(obj.getString("businesscode"));
                            if (model.bizCodeList.contains(businessCode)) {
                                model.promoID = obj.getString("proId");
                                model.shareLayerImg = obj.getString("SharelayerImg");
                                model.shareBoxImg = obj.getString("ShareboxImg");
                                model.shareBoxNote = obj.getString("ShareboxNote");
                                return model;
                            }
                        }
                } catch (JSONException e) {
                }
            }
        }
        // Reached when nothing matched or parsing failed.
        return null;
    }

    /**
     * 分享
     *
     * @param model    分享数据
     * @param listener 分享回调监听
     */
    public void doCommonShare(final CTShareModel model, final CTShareResultListener listener) {
        // Resets the global flags to 0, and 0 is also passed as shareTypes, so this path never
        // adds customItems to the dialog.
        ShareConstants.defaultFlags = 0;
        dictionary.put(businessCodeKey, businessCode);
        dictionary.put(clientIdKey, getClientID());
        CTLocLogUtil.logTrace("c_share_init", dictionary);
        showShareDialog(new ShareItemSelectedListener() {
            @Override
            public void onItemSelected(View v) {
                // The dialog tags each item view with its CTShareType and optional IM id; a
                // missing tag falls back to CTShareTypeNone and "". The same fixed model is used
                // whatever item is picked.
                CTShareType type = v.getTag(R.id.share_type) != null ? (CTShareType) v.getTag(R.id.share_type) : CTShareType.CTShareTypeNone;
                String imShareId = v.getTag(R.id.share_im_id) != null ? (String) v.getTag(R.id.share_im_id) : "";
                startToShare(type, model, listener, imShareId);
            }
        }, model, listener, 0);
    }

    /**
     * 分享
     *
     * @param model    分享数据
     * @param listener 分享回调监听
     */
    public void doOneShare(final CTShareModel model, final CTShareType shareType, final CTShareResultListener listener) {
        // Skips the dialog and goes straight to startToShare with no IM id.
        // ShareConstants.defaultFlags is left as the last caller set it.
        dictionary.put(businessCodeKey, businessCode);
        dictionary.put(clientIdKey, getClientID());
        CTLocLogUtil.logTrace("c_share_init_one", dictionary);
        startToShare(shareType, model, listener, "");
    }

    /**
     * 自定义分享
     *
     * @param listener  分享数据源提供接口回调
     * @param listener1 分享回调监听
     */
    public void doCustomShare(CTShareDataSourceListener listener, CTShareResultListener listener1) {
        // Same as the three-argument form with an empty type mask.
        doCustomShare(listener, listener1, 0);
    }

    /**
     * 自定义分享
     *
     * @param listener1 分享数据源提供接口回调
     * @param listener2 分享回调监听
     */
    public void doCustomShare(final CTShareDataSourceListener listener1, final CTShareResultListener listener2, int shareTypes) {
        // The mask is stored globally in ShareConstants.defaultFlags and is also passed to the
        // dialog through its arguments.
        ShareConstants.defaultFlags = shareTypes;
        dictionary.put(businessCodeKey, businessCode);
        dictionary.put(clientIdKey, getClientID());
        CTLocLogUtil.logTrace("c_share_init", dictionary);
        showShareDialog(new ShareItemSelectedListener() {
            @Override
            public void onItemSelected(View v) {
                CTShareType type = v.getTag(R.id.share_type) != null ? (CTShareType) v.getTag(R.id.share_type) : CTShareType.CTShareTypeNone;
                String imShareId = v.getTag(R.id.share_im_id) != null ? (String) v.getTag(R.id.share_im_id) : "";
                // Both promo tags are captured before startToShare because that method logs
                // promoContentHtml, and dispatchShare later passes it to doCustomOnClick.
                promoBoxImg = v.getTag(R.id.promo_box_img) != null ? (String) v.getTag(R.id.promo_box_img) : "";
                promoContentHtml = v.getTag(R.id.promo_content_html) != null ? (String) v.getTag(R.id.promo_content_html) : "";
                // The model is fetched from the data source only after the user picks a type, so
                // each type can get its own content. A null result makes startToShare show the
                // empty-content toast.
                CTShareModel model = listener1.getShareModel(type);
                startToShare(type, model, listener2, imShareId);
            }
        }, null, listener2, shareTypes);
    }

    /**
     * 展示分享diallog
     *
     * @param listener 对话框item点击响应的回调
     */
    private void showShareDialog(final ShareItemSelectedListener listener, final CTShareModel model, final CTShareResultListener listener1, int shareTypes) {
        // With no Activity there is no fragment manager. The method returns without showing
        // anything and without calling either listener.
        if (context == null || !(context instanceof Activity))
            return;
        final CTShareDialog dialog = new CTShareDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("shareTypes", shareTypes);
        bundle.putSerializable("promoModel", promoModel);
        // 1 << 13 is CTShareTypeCustom's value (8192). For example shareTypes 8193 & 8192 equals
        // 8192, so non-empty customItems are attached; with 0 they never are.
        if ((shareTypes & (1 << 13)) == 1 << 13 && customItems != null && customItems.size() > 0)
            bundle.putSerializable("customItems", customItems);
        dialog.setArguments(bundle);
        dialog.setShareCancelButtonClickedListener(new CancelClickListener() {
            @Override
            public void onCancelClick() {
                // Cancel is logged under the same click event as real shares. The guid is only
                // added when a model was given, and doCustomShare passes null.
                dictionary.put(shareTypeKey, CTShareType.CTShareTypeCancel);
                if (model != null) {
                    dictionary.put(guidKey, model.getGuid());
                }
                CTLocLogUtil.logTrace("c_share_operation_click", dictionary);
                // listener1 is dereferenced here, so callers of the dialog paths must supply a
                // result listener.
                listener1.onShareResultBlock(CTShareResult.CTShareResultCancel, CTShareType.CTShareTypeCancel, "收起浮层");
            }
        });
        dialog.setShareItemButtonSelectedListener(new ShareItemSelectedListener() {
            @Override
            public void onItemSelected(View v) {
                // The caller's handler runs first, which starts the share, and only then is the
                // dialog dismissed.
                listener.onItemSelected(v);
                dialog.dismiss();
            }
        });
        // Any fragment already tagged "ShareDialog" is removed in the same transaction, so at most
        // one share dialog is shown at a time.
        FragmentTransaction ft = ((Activity) context).getFragmentManager().beginTransaction();
        Fragment prev = ((Activity) context).getFragmentManager().findFragmentByTag("ShareDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        dialog.show(ft, "ShareDialog");
    }

    /**
     * 开始分享
     */
    private void startToShare(CTShareType shareType, CTShareModel model, CTShareResultListener listener, String imShareId) {
        Log.d("CTShare", "startToShare: " + model);
        // A missing type or model ends the share with a toast only; the result listener is not
        // called.
        if (shareType == null || model == null) {
            CTUtil.showToast(context, "内容为空，分享失败");
            return;
        }
        // Sharing stops unless WRITE_EXTERNAL_STORAGE is granted. Again only a toast is shown and
        // no result is reported.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            CTUtil.showToast(context, "请到设置->应用->权限中打开SD卡读写权限！");
            return;
        }
        dictionary.put(shareTypeKey, shareType);
        // The IM id "more" overrides the logged type with the string "CTShareTypeIMMore", so this
        // key may hold either an enum or a String.
        if ("more".equals(imShareId)) {
            dictionary.put(shareTypeKey, "CTShareTypeIMMore");
        }
        dictionary.put(shareTitleKey, model.getTitle());
        dictionary.put(shareMessageKey, model.getMessage());
        dictionary.put(shareImageUrlKey, model.getImageUrl());
        dictionary.put(shareWebpageUrlKey, model.getWebpageUrl());
        dictionary.put(guidKey, model.getGuid());
        dictionary.put("miniProgramId", model.getMiniProgramID());
        dictionary.put("miniProgramPath", model.getMiniProgramPath());
        dictionary.put(buCustomUrlKey, promoContentHtml);
        CTLocLogUtil.logTrace("c_share_operation_click", dictionary);
        // These fields are what dispatchShare reads when the handler fires. They must be set
        // before formatWithShareType is called, since that call is given the handler that leads to
        // dispatch.
        this.shareType = shareType;
        this.shareModel = model;
        this.resultListener = listener;
        this.imShareId = imShareId;
        shareModel.setHandler(this.handler);
        shareModel.formatWithShareType(context, this.shareType);
        return;
    }

    /**
     * 根据类型开始执行分享
     */
    private void dispatchShare() {
        // Looked up once; only the Custom and IM branches use it.
        final CTShareConfig.IShareConfigSource shareConfigSource = CTShareConfig.getInstance().getShareConfigSource();
        switch (shareType) {
            // Each branch below first stores the type and listener in static fields of the class
            // that handles that target, then starts the share, so only one pending share per
            // target class is tracked at a time.
            case CTShareTypeBuildPic:
                CTShareImageDialog.shareTypeEnum = shareType;
                CTShareImageDialog.shareResultListener = resultListener;
                CTShareUtil.getInstance().shareToCreateImage(context, shareModel);
                break;
            case CTShareTypeWeixinFriend://微信好友
            case CTShareTypeWeixinCircle://微信朋友圈
                WXBaseEntryActivity.shareTypeEnum = shareType;
                WXBaseEntryActivity.shareResultListener = resultListener;
                WXBaseEntryActivity.isShowResultToast = shareModel.isShowResultToast();
                // One method serves both targets; the boolean is true only for
                // CTShareTypeWeixinCircle.
                CTShareUtil.getInstance().shareToWeiXin(shareModel, shareType == CTShareType.CTShareTypeWeixinCircle);
                break;
            case CTShareTypeSinaWeibo://新浪微博
                WBSinaEntryActivity.resultListener = resultListener;
                CTShareUtil.getInstance().shareToSinaWB(shareModel);
                break;
            case CTShareTypeQQ://QQ
                TencentEntryActivity.shareType = shareType;
                TencentEntryActivity.resultListener = resultListener;
                CTShareUtil.getInstance().shareToQQ(shareModel);
                break;
            case CTShareTypeQQZone://QQZone
                TencentEntryActivity.shareType = shareType;
                TencentEntryActivity.resultListener = resultListener;
                CTShareUtil.getInstance().shareToQzone(shareModel);
                break;
            // Copy and OSMore hand no listener anywhere, so resultListener is not called for them
            // in this class.
            case CTShareTypeCopy://复制链接
                CTShareUtil.getInstance().shareToClipboard(shareModel);
                break;
            case CTShareTypeSMS://短信
                SMSEntryActivity.shareType = shareType;
                SMSEntryActivity.resultListener = resultListener;
                CTShareUtil.getInstance().shareToSMS(shareModel);
                break;
            case CTShareTypeEmail://邮件
                EmailEntryActivity.shareType = shareType;
                EmailEntryActivity.resultListener = resultListener;
                CTShareUtil.getInstance().shareToEmail(shareModel);
                break;
            case CTShareTypeOSMore://更多
                CTShareUtil.getInstance().shareInfoToMore(shareModel.getTitle(), shareModel.getMessage());
                break;
            // Reports success right after doCustomOnClick returns, using the promo HTML captured
            // from the clicked view, and without waiting for any further outcome.
            case CTShareTypeCustom://自定义
                shareConfigSource.doCustomOnClick(context, promoContentHtml);
                resultListener.onShareResultBlock(CTShareResult.CTShareResultSuccess, CTShareType.CTShareTypeCustom, "");
                break;
            // IM results are shown as toasts only when the model asks for them. Success shows no
            // toast, and every result except success and cancel is logged as a failure. The caller
            // is told the result in every case.
            case CTShareTypeIMFriend:
                shareConfigSource.doIMOnClick(context, shareModel, new CTShareConfig.CTIMShareResultListener() {
                    @Override
                    public void onIMShareResultBlock(CTShareResult result, String message) {
                        if (shareModel.isShowResultToast()) {
                            switch (result) {
                                case CTShareResultSuccess:
                                    CTLocLogUtil.logTrace("c_share_special_im_success", dictionary);
                                    break;
                                case CTShareResultFail:
                                    CTUtil.showToast(context, "分享未成功");
                                    CTLocLogUtil.logTrace("c_share_special_im_fail", dictionary);
                                    break;
                                case CTShareResultCancel:
                                    CTUtil.showToast(context, "分享已取消");
                                    CTLocLogUtil.logTrace("c_share_special_im_cancel", dictionary);
                                    break;
                                default:
                                    CTLocLogUtil.logTrace("c_share_special_im_fail", dictionary);
                                    break;
                            }
                        }
                        resultListener.onShareResultBlock(result, CTShareType.CTShareTypeIMFriend, message);
                    }
                }, "");
                break;
            // Same handling as CTShareTypeIMFriend, except that the chosen contact's imShareId is
            // passed instead of "". The result is still reported with type CTShareTypeIMFriend.
            case CTShareTypeIMDetail:
                shareConfigSource.doIMOnClick(context, shareModel, new CTShareConfig.CTIMShareResultListener() {
                    @Override
                    public void onIMShareResultBlock(CTShareResult result, String message) {
                        if (shareModel.isShowResultToast()) {
                            switch (result) {
                                case CTShareResultSuccess:
                                    CTLocLogUtil.logTrace("c_share_special_im_success", dictionary);
                                    break;
                                case CTShareResultFail:
                                    CTUtil.showToast(context, "分享未成功");
                                    CTLocLogUtil.logTrace("c_share_special_im_fail", dictionary);
                                    break;
                                case CTShareResultCancel:
                                    CTUtil.showToast(context, "分享已取消");
                                    CTLocLogUtil.logTrace("c_share_special_im_cancel", dictionary);
                                    break;
                                default:
                                    CTLocLogUtil.logTrace("c_share_special_im_fail", dictionary);
                                    break;
                            }
                        }
                        resultListener.onShareResultBlock(result, CTShareType.CTShareTypeIMFriend, message);
                    }
                }, imShareId);
                break;
        }
        // Runs after every dispatch, including types that match no case such as CTShareTypeNone.
        if (shareClickListener != null) {
            shareClickListener.onShareClick(shareType);
        }
    }

    //APP自己的账号ID设置
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getClientID() {
        return clientID;
    }

    public void setShareClickListener(ShareClickListener listener) {
        this.shareClickListener = listener;
    }

    public void setCustomShare(ArrayList<CTShareCustomItem> items) {
        this.customItems = items;
    }

    /**
     * Delegates the check to CTShareUtil for the given type.
     */
    public boolean isThirdAppInstallWithShareType(CTShareType shareType) {
        return CTShareUtil.getInstance().isShowShareBtWithShareType(shareType);
    }

    /**
     * Optional hook told which type was dispatched, after the share has been started.
     */
    public interface ShareClickListener {
        void onShareClick(CTShareType type);
    }
}
