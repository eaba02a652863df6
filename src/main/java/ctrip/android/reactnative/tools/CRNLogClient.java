package ctrip.android.reactnative.tools;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Sends the hybrid and CRN log messages to a developer's log server over a WebSocket, when one is
 * set in SettingRemoteLogFragment (kept in SharedPreferences "CRNLogClient", key "server");
 * each message is also written to the app's log.
 */
public class CRNLogClient {
    private static CRNLogClient instance;
    private WebSocket webSocket;

    public static synchronized CRNLogClient instance() {
        if (instance == null) {
            instance = new CRNLogClient();
            instance.connect(FoundationContextHolder.getContext()
                    .getSharedPreferences("CRNLogClient", Context.MODE_PRIVATE).getString("server", ""));
        }
        return instance;
    }

    /** Connects to a ws:// address and keeps it for the next start; an empty one stops sending. */
    public synchronized void connect(String server) {
        FoundationContextHolder.getContext().getSharedPreferences("CRNLogClient", Context.MODE_PRIVATE)
                .edit().putString("server", server).apply();
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        if (server != null && server.startsWith("ws")) {
            webSocket = new OkHttpClient().newWebSocket(new Request.Builder().url(server).build(), new WebSocketListener() {
            });
        }
    }

    public static void wsUBTLog(String type, Object data) {
        Map<String, Object> message = new HashMap<>();
        message.put("type", type);
        message.put("data", data);
        String text = JSON.toJSONString(message);
        LogUtil.d("CRNLogClient", text);
        WebSocket socket = instance().webSocket;
        if (socket != null) {
            socket.send(text);
        }
    }
}
