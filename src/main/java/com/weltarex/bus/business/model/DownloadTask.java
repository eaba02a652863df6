/*
 * Mutable holder for one download's state, read and written through its public fields.
 */
package com.weltarex.bus.business.model;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

public class DownloadTask {
    public long id;
    public String url;
    public volatile boolean isRunning = true;
    public int status = 3;//状态
    public long fileSize;
    public long tempSize;
    public String path;
    public long updatePercentage = 0;
    public int retryCount = 0;
    public String fileName;
    public String name;
    //是否下载完成后自动安装
    public boolean isAutoNotifyInstall = true;

    /**
     * Transient, so Java serialisation and Gson's default settings leave out the notification and
     * its builder.
     */
    public transient Notification notification;

    public transient NotificationCompat.Builder builder;
}
