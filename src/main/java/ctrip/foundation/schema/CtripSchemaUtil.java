package ctrip.foundation.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the handlers that open the app's own URL schemes. The app registers its handler
 * at start.
 */
public class CtripSchemaUtil {

    private static final List<Object> schemaHandlers = new ArrayList<Object>();

    public static synchronized void addSchemaHandler(Object handler) {
        schemaHandlers.add(handler);
    }
}
