/*
 * Posts MobData payloads to the config's HTTP_URL: the dispatcher's loaded batch, package by
 * package, and the real-time monitor packages. A package counts as sent only on a 200 reply.
 */
package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.Producer;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.Package;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends the same MobData payloads as the TCP path, each in an HTTP POST to the config's HTTP_URL
 * (set, it switches the engine to HTTP). A 200 counts as received.
 */
public class HTTPSendData {
    private static final String LOG_TAG = "UBTMobileAgent-HTTPSendData";

    public int httpSendUBTData() {
        SendDataState sendDataState = new SendDataState();
        List<Message> messageList = DispatcherContext.getInstance().getMessageList();
        // Packs the whole loaded list, from index 0 to the last.
        List<SendDataState.UBTPackage> packageList = sendDataState.makeProtobufPackageData(messageList, 0, messageList.size() - 1);
        if (packageList != null) {
            for (SendDataState.UBTPackage pack : packageList) {
                if (post(sendDataState.makeMobData(pack.getPackage()))) {
                    // Only a package that got a 200 has its ids deleted; the rest stay stored and
                    // are loaded again on the next pass.
                    DispatcherContext.getInstance().ack(pack.getIds());
                }
            }
        }
        // Returned whatever the outcome, so the dispatcher goes back to loading.
        return Constant.Load_Queue;
    }

    public void realTimeSendCacheData(Package ubtPackage, List<Package.SubPack> packList) {
        if (!post(new SendDataState().makeMobData(ubtPackage))) {
            // On failure the sub packs go back to the real-time queue; those it has no room for
            // are stored for the batch send.
            Producer.getInstance().realTimeSendQueueAdd(packList);
        }
    }

    private boolean post(MobData mobData) {
        try {
            URL url = new URL(DispatcherContext.getInstance().getConfigString("HTTP_URL", ""));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(mobData.toByteArray());
                } finally {
                    out.close();
                }
                // The body is written and closed before the code is read.
                return connection.getResponseCode() == 200;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception, such as an empty or malformed URL or an I/O error, counts as a
            // failure.
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
            return false;
        }
    }
}
