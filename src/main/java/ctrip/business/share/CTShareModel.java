/*
 * Holds the content of one share and readies its image for a chosen channel. The outcome is
 * signalled through the Handler given to setHandler, which must be set before formatWithShareType
 * because post calls it unconditionally. A null or non-http image URL is used as the local path as
 * it stands. A remote URL is downloaded on a new thread only for the image-carrying channels
 * listed, and imageLocalPath is set before the message is sent. For every other channel
 * imageLocalPath is left as it was.
 */
package ctrip.business.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import ctrip.business.share.util.CTUtil;

/**
 * What a business shares: title, message, web page and image. formatWithShareType readies it
 * for a channel; a channel that carries the image needs it as a local file, so a remote image is
 * downloaded first into the share folder. The handler then gets arg1 CTShare.DOWNLOAD_SUCCESS,
 * DOWNLOAD_FAIL (the share goes on without the image) or DOWNLOAD_NOT.
 */
public class CTShareModel {
    /**
     * A random id per model; CTShareUtil sends it as the WeChat transaction so a response can be
     * tied to this share.
     */
    private final String guid = UUID.randomUUID().toString();
    private final String title;
    private final String message;
    private final String webpageUrl;
    private final String imageUrl;
    /**
     * Null until formatWithShareType or a successful download sets it; read by every CTShareUtil
     * channel.
     */
    private String imageLocalPath;
    private Handler handler;
    public String miniProgramID;
    public String miniProgramPath;
    /**
     * Defaults to true and is forwarded into each channel's intent extras.
     */
    public boolean showResultToast = true;

    public CTShareModel(String title, String message, String webpageUrl, String imageUrl) {
        this.title = title;
        this.message = message;
        this.webpageUrl = webpageUrl;
        this.imageUrl = imageUrl;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void formatWithShareType(Context context, CTShare.CTShareType shareType) {
        boolean remote = imageUrl != null && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"));
        if (!remote) {
            imageLocalPath = imageUrl;
            post(CTShare.DOWNLOAD_NOT);
            return;
        }
        switch (shareType) {
            case CTShareTypeBuildPic:
            case CTShareTypeWeixinFriend:
            case CTShareTypeWeixinCircle:
            case CTShareTypeSinaWeibo:
            case CTShareTypeQQ:
            case CTShareTypeQQZone:
            case CTShareTypeEmail:
                // The file name depends only on the URL's hash, so sharing the same URL again
                // reuses and overwrites the same cached file.
                final File file = new File(CTUtil.getShareRootPath(context), "share_" + Math.abs(imageUrl.hashCode()) + ".img");
                // The download runs off the caller's thread. The handler delivers the posted
                // message on its own looper.
                new Thread(new Runnable() {
                    public void run() {
                        post(download(file) ? CTShare.DOWNLOAD_SUCCESS : CTShare.DOWNLOAD_FAIL);
                    }
                }).start();
                break;
            default:
                post(CTShare.DOWNLOAD_NOT);
        }
    }

    /**
     * Returns true only on HTTP 200 and a completed copy. Other status codes, including redirects,
     * give false, and exceptions are swallowed into false.
     */
    private boolean download(File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            if (connection.getResponseCode() != 200) {
                return false;
            }
            // The share folder under the cache may not exist yet, so it is created before the file
            // is written.
            file.getParentFile().mkdirs();
            if (CTUtil.copyFile(connection.getInputStream(), new FileOutputStream(file))) {
                // Set before download returns, so the handler message that follows can already
                // read the local path.
                imageLocalPath = file.getAbsolutePath();
                return true;
            }
        } catch (Exception e) {
        } finally {
            // The connection is released on every exit path, including the early return on a
            // non-200 response.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    private void post(int result) {
        // Only arg1 carries the result (DOWNLOAD_SUCCESS, DOWNLOAD_FAIL or DOWNLOAD_NOT); the
        // message object is taken from the handler's pool.
        Message msg = handler.obtainMessage();
        msg.arg1 = result;
        handler.sendMessage(msg);
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The image as a local file once formatWithShareType is done, or null. */
    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public String getMiniProgramID() {
        return miniProgramID;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public boolean isShowResultToast() {
        return showResultToast;
    }
}
