/*
 * Turns a CTShareModel that formatWithShareType has already readied into each channel's request.
 * It reads mostly getImageLocalPath, with the remote URL as a fallback for QQ and QZone. The
 * channel activities are started with NEW_TASK from the context that FoundationContextHolder
 * holds. WeChat reports back later through WXBaseEntryActivity; here only a request that never
 * reached WeChat is reported. The clipboard shows its own toast; the share sheet reports no
 * result.
 */
package ctrip.business.share.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import ctrip.business.share.CTShare;
import ctrip.business.share.CTShareImageDialog;
import ctrip.business.share.CTShareModel;
import ctrip.business.share.R;
import ctrip.business.share.qqapi.TencentEntryActivity;
import ctrip.business.share.system.EmailEntryActivity;
import ctrip.business.share.system.SMSEntryActivity;
import ctrip.business.share.wbsina.WBSinaEntryActivity;
import ctrip.business.share.wxapi.WXBaseEntryActivity;
import ctrip.business.share.wxapi.WXShareTextHolder;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;

/**
 * Hands a readied CTShareModel to a channel: WeChat through its SDK (the answer comes back to
 * WXBaseEntryActivity), QQ and QZone through TencentEntryActivity, Weibo, SMS and email through
 * their entry activities, the clipboard and the system's share sheet directly.
 */
public class CTShareUtil {
    /**
     * The same package check decides whether both QQ and QZone are offered.
     */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final CTShareUtil instance = new CTShareUtil();

    /**
     * The class holds no per-share state; all callers use one shared instance.
     */
    public static CTShareUtil getInstance() {
        return instance;
    }

    private Context context() {
        return FoundationContextHolder.getContext();
    }

    /** The WeChat API for the app id CTShare keeps in WXShareTextHolder.text. */
    public IWXAPI getIWXAPI() {
        // A new API object is built on every call. The third argument turns off the WeChat SDK's
        // signature check.
        return WXAPIFactory.createWXAPI(context(), WXShareTextHolder.text, false);
    }

    /** A channel whose app is missing is not offered. */
    public boolean isShowShareBtWithShareType(CTShare.CTShareType shareType) {
        switch (shareType) {
            case CTShareTypeWeixinFriend:
            case CTShareTypeWeixinCircle:
                // Both WeChat channels ask the WeChat SDK whether the app is installed, not the
                // package manager.
                return getIWXAPI().isWXAppInstalled();
            case CTShareTypeQQ:
            case CTShareTypeQQZone:
                return DeviceUtil.isAppInstalled(context(), QQ_PACKAGE);
            case CTShareTypeSinaWeibo:
                return DeviceUtil.isAppInstalled(context(), WBSinaEntryActivity.WEIBO_PACKAGE);
            default:
                // SMS, email, the clipboard, the share sheet and the image dialog are always
                // offered.
                return true;
        }
    }

    /** A web page when there is one, else the image, else the message. */
    public void shareToWeiXin(CTShareModel model, boolean moments) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = model.getTitle();
        message.description = model.getMessage();
        // The bitmap is decoded once and used both as the image message and as the thumbnail.
        Bitmap image = model.getImageLocalPath() == null ? null : BitmapFactory.decodeFile(model.getImageLocalPath());
        // For example, a model with a page URL and an image becomes a page with a thumbnail. With
        // no URL but an image it becomes an image message. With neither it becomes a text message
        // holding getMessage().
        if (!StringUtil.emptyOrNull(model.getWebpageUrl())) {
            message.mediaObject = new WXWebpageObject(model.getWebpageUrl());
        } else if (image != null) {
            message.mediaObject = new WXImageObject(image);
        } else {
            message.mediaObject = new WXTextObject(model.getMessage());
        }
        if (image != null) {
            ByteArrayOutputStream thumb = new ByteArrayOutputStream();
            // The thumbnail is scaled to a fixed 120 by 120 pixels whatever the image's aspect
            // ratio, then compressed as JPEG at quality 80.
            Bitmap.createScaledBitmap(image, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 80, thumb);
            message.thumbData = thumb.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = model.getGuid();
        req.message = message;
        // moments sends to the timeline; otherwise the request goes to a chat session.
        req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = getIWXAPI();
        // registerApp runs before every send because getIWXAPI returns a new API object each time.
        api.registerApp(WXShareTextHolder.text);
        // sendReq returning false means the request never reached WeChat. Only that case is
        // reported here, through the static listener fields of WXBaseEntryActivity, which must
        // already be set.
        if (!api.sendReq(req)) {
            CTLocLogUtil.logTrace("c_share_result_failed", CTShare.dictionary);
            WXBaseEntryActivity.shareResultListener.onShareResultBlock(CTShare.CTShareResult.CTShareResultFail,
                    WXBaseEntryActivity.shareTypeEnum, context().getString(R.string.share_sdk_failure));
        }
    }

    public void shareToQQ(CTShareModel model) {
        shareToTencent(model, false);
    }

    public void shareToQzone(CTShareModel model) {
        shareToTencent(model, true);
    }

    /** The extras are the QQ SDK's share bundle: req_type 1 is a link with title, summary and image. */
    private void shareToTencent(CTShareModel model, boolean qzone) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", model.getTitle());
        bundle.putString("summary", model.getMessage());
        bundle.putString("targetUrl", model.getWebpageUrl());
        String local = model.getImageLocalPath();
        // QZone takes a list under "imageUrl", preferring the local file over the remote URL, and
        // the list is empty when neither exists. QQ takes the local file under "imageLocalUrl",
        // else the remote URL under "imageUrl".
        if (qzone) {
            ArrayList<String> images = new ArrayList<>();
            String image = local != null ? local : model.getImageUrl();
            if (!StringUtil.emptyOrNull(image)) {
                images.add(image);
            }
            bundle.putStringArrayList("imageUrl", images);
        } else if (local != null) {
            bundle.putString("imageLocalUrl", local);
        } else {
            bundle.putString("imageUrl", model.getImageUrl());
        }
        bundle.putBoolean("tencent_result_toast", model.isShowResultToast());
        start(new Intent(context(), TencentEntryActivity.class).putExtras(bundle));
    }

    public void shareToSinaWB(CTShareModel model) {
        // The image path may be null; WBSinaEntryActivity attaches an image only when that file
        // exists.
        start(new Intent(context(), WBSinaEntryActivity.class)
                .putExtra("weibo_share_content", text(model))
                .putExtra("weibo_share_image_path", model.getImageLocalPath())
                .putExtra("weibo_show_result_toast", model.isShowResultToast()));
    }

    public void shareToSMS(CTShareModel model) {
        // SMS carries only the text, so the image is never sent by this channel.
        start(new Intent(context(), SMSEntryActivity.class)
                .putExtra("sms_share_content", text(model))
                .putExtra("sms_show_result_toast", model.isShowResultToast()));
    }

    public void shareToEmail(CTShareModel model) {
        // The "email_share_image_url" extra carries the local file path, not the remote image URL.
        start(new Intent(context(), EmailEntryActivity.class)
                .putExtra("email_share_title", model.getTitle())
                .putExtra("email_share_content", text(model))
                .putExtra("email_share_webpage_url", model.getWebpageUrl())
                .putExtra("email_share_image_url", model.getImageLocalPath())
                .putExtra("email_show_result_toast", model.isShowResultToast()));
    }

    /** Copies the link, or the message when there is no link. */
    public void shareToClipboard(CTShareModel model) {
        // For example, an empty link and the message "Hi" copy "Hi". The title becomes the clip's
        // label, not part of the copied text.
        String text = StringUtil.emptyOrNull(model.getWebpageUrl()) ? model.getMessage() : model.getWebpageUrl();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(model.getTitle(), text));
        if (model.isShowResultToast()) {
            CTUtil.showToast(context(), context().getString(R.string.share_sdk_copied));
        }
    }

    /** The system's share sheet. */
    public void shareInfoToMore(String title, String message) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, message);
        // Only the title and message go to the share sheet, and the chooser reuses the title as
        // its heading.
        start(Intent.createChooser(send, title));
    }

    /** Shows the image of the model in CTShareImageDialog, over the given activity. */
    public void shareToCreateImage(Context context, CTShareModel model) {
        CTShareImageDialog dialog = new CTShareImageDialog();
        Bundle args = new Bundle();
        args.putString("imagePath", model.getImageLocalPath());
        dialog.setArguments(args);
        // context must be an Activity, or the cast throws. The dialog's static listener fields
        // must be set before this call.
        dialog.show(((Activity) context).getFragmentManager(), "ShareImageDialog");
    }

    /** The message followed by the link. */
    private String text(CTShareModel model) {
        // A null message is treated as "", so the result is never null even when both message and
        // link are missing.
        String message = model.getMessage() == null ? "" : model.getMessage();
        if (StringUtil.emptyOrNull(model.getWebpageUrl())) {
            return message;
        }
        // For example, message "Look" with link "u" gives "Look u"; an empty message gives just
        // "u"; an empty link gives the message alone.
        return message.isEmpty() ? model.getWebpageUrl() : message + " " + model.getWebpageUrl();
    }

    private void start(Intent intent) {
        // NEW_TASK lets the launch work when the held context is not an activity.
        context().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
