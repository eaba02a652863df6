package ctrip.business;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The states of the requests in flight, by token, so that whoever holds a token can cancel its
 * request.
 */
public class ThreadStateManager {
    private static final ConcurrentHashMap<String, ThreadStateEnum> states = new ConcurrentHashMap<>();

    public static void setThreadState(String token, ThreadStateEnum state) {
        states.put(token, state);
    }

    public static boolean isThreadStateCancel(String token) {
        return states.get(token) == ThreadStateEnum.cancel;
    }

    public static void removeThreadState(String token) {
        states.remove(token);
    }
}
