package com.ctrip.ubt.mobile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.Producer;
import com.ctrip.ubt.mobile.service.SendDataState;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's shared state: the context, the config (kept in shared preferences, over defaults
 * that name the collector), the message store and the batch loaded for sending. Its thread runs
 * the dispatcher: load the queue (store what was logged, then load the oldest stored), then send
 * what was loaded (SendDataState), and again.
 */
public class DispatcherContext implements Runnable {
    private static final String LOG_TAG = "UBTMobileAgent-DispatcherContext";
    private static final DispatcherContext INSTANCE = new DispatcherContext();

    private final Map<String, String> defaultConfig = new HashMap<>();
    private Context context;
    private SharedPreferences config;
    private MessageStore messageStore;
    private List<Message> messageList = new ArrayList<>();

    private DispatcherContext() {
        // The collector: "ip:port" entries, and a host whose address is tried first.
        defaultConfig.put("IP_LIST", System.getProperty("ubt.ip.list", "203.0.113.30:80,203.0.113.31:80"));
        defaultConfig.put("TCP_HOST", System.getProperty("ubt.tcp.host", "ubt.app.example"));
    }

    public static DispatcherContext getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the config and the store and starts the dispatcher; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context;
        config = context.getSharedPreferences("ubt_config", Context.MODE_PRIVATE);
        messageStore = new MessageStore(context);
        Thread dispatcher = new Thread(this, "UBT-dispatcher");
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    @Override
    public void run() {
        IState sendDataState = new SendDataState();
        int state = Constant.Load_Queue;
        while (true) {
            try {
                state = state == Constant.Load_Queue ? loadQueue() : sendDataState.process();
            } catch (Throwable e) {
                LogCatUtil.e(LOG_TAG, e.getMessage(), e);
                state = Constant.Load_Queue;
            }
        }
    }

    /**
     * Waits the send interval, numbers and stores the messages logged meanwhile, then loads the
     * oldest stored ones. Messages that a send did not ack are loaded again on the next pass.
     */
    private int loadQueue() throws InterruptedException {
        List<Message> logged = FillSequenceSid.fillSeqAndSid(Producer.getInstance().takeAll(getConfigInt("SEND_INTERVAL", 5000)));
        if (logged != null) {
            for (Message message : logged) {
                messageStore.insert(message, message.getSubPack());
            }
        }
        messageList = messageStore.load(getConfigInt("LOAD_COUNT", 200));
        return messageList.isEmpty() ? Constant.Load_Queue : Constant.Send_Data;
    }

    public String getConfigString(String key, String defaultValue) {
        String value = defaultConfig.containsKey(key) ? defaultConfig.get(key) : defaultValue;
        return config == null ? value : config.getString(key, value);
    }

    public int getConfigInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getConfigString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void updateConfig(Map<String, String> values) {
        SharedPreferences.Editor editor = config.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * An HTTP_URL in the config sends over HTTP instead of TCP.
     */
    public boolean switchTcpToHttp() {
        return !TextUtils.isEmpty(getConfigString("HTTP_URL", ""));
    }

    public boolean useTCPLongConnection() {
        return getConfigInt("TCP_LONG_CONNECTION", 1) == 1;
    }

    public Context getContext() {
        return context;
    }

    public MessageStore getMessageStore() {
        return messageStore;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public void cleanMessageList() {
        messageList = new ArrayList<>();
    }

    public int getMaxPackageCount() {
        return getConfigInt("MAX_PACKAGE_COUNT", 5);
    }

    public void ack(List<Integer> ids) {
        messageStore.delete(ids);
    }

    /**
     * How long a message of the type is kept unsent, in ms: 7 days unless the config says otherwise.
     */
    public long getTTLByType(String type) {
        return getConfigInt(type + "_TTL", 7 * 24 * 3600 * 1000);
    }
}
