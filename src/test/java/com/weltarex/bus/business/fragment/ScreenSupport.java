package com.weltarex.bus.business.fragment;

import com.weltarex.bus.business.api.BusApi;
import com.weltarex.bus.business.framework.callback.RequestCallback;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.UserModel;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.http.HttpTestSupport;
import replacement.BusServer;

/** The replacement bus server for the screens' tests, and the seed driver logged in as the login screen does. */
public class ScreenSupport {

    public static BusServer startServer() throws Exception {
        return startServer(0);
    }

    /** On a given port (0: any), so that a fresh store can follow on the address the app already holds. */
    public static BusServer startServer(int port) throws Exception {
        BusServer server = new BusServer(port);
        System.setProperty("bus.base.url", server.baseUrl());
        System.setProperty("bus.manager.url", server.baseUrl());
        System.setProperty("bus.pages.url", server.baseUrl());
        return server;
    }

    /** Every view with this id on the activity's screen, in drawing order (the screen on top last). */
    public static java.util.List<android.view.View> all(android.app.Activity activity, int id) {
        java.util.List<android.view.View> found = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(android.view.View view, int id, java.util.List<android.view.View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Picks a day on a calendar view as a tap would. */
    public static void pick(android.widget.CalendarView calendar, java.util.Calendar day) throws Exception {
        java.lang.reflect.Field delegate = android.widget.CalendarView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object d = delegate.get(calendar);
        for (Class<?> c = d.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == android.widget.CalendarView.OnDateChangeListener.class) {
                    f.setAccessible(true);
                    ((android.widget.CalendarView.OnDateChangeListener) f.get(d)).onSelectedDayChange(calendar,
                            day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
                    return;
                }
            }
        }
    }

    public static void logIn() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("loginId", "13800000000");
        params.put("loginPwd", "secret12");
        params.put("version", "2.0");
        final UserModel[] user = new UserModel[1];
        BusApi.login(params, new RequestCallback<UserModel>() {
            public void onSuccess(UserModel model) {
                user[0] = model;
            }

            public void onError(int code, String msg) {
            }
        });
        HttpTestSupport.await(() -> user[0] != null);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user[0]);
    }
}
