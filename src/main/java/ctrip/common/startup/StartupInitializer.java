package ctrip.common.startup;

import android.content.Context;

import ctrip.android.location.CTLocationManager;
import ctrip.business.orm.DbManage;
import ctrip.common.db.CommonDbCopier;

/**
 * The start's last steps, once the databases have their context: the common database is copied
 * in from the app's resources when its flag asks for it, and the location manager starts, so the
 * location caches that the network and login providers read fill.
 */
public class StartupInitializer {

    public static void init(Context context) {
        new CommonDbCopier(DbManage.DBType.DB_Common, "ctrip_common.db").prepare(context);
        CTLocationManager.getInstance(context);
    }
}
