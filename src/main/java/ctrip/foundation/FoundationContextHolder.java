package ctrip.foundation;

import android.app.Application;
import android.content.Context;

/**
 * Holds the process-wide context and application, set once by the Application at start.
 */
public class FoundationContextHolder {

    public static Context context;

    private static Application application;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
