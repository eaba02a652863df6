package ctrip.android.basebusiness;

import ctrip.android.login.provider.CTUserInfoProvider;
import ctrip.android.basebusiness.permission.PermissionConfig;

/**
 * Entry point through which the app hands its providers to the base-business layer at start-up.
 */
public class BaseBusinessConfig {

    private static final BaseBusinessConfig instance = new BaseBusinessConfig();

    private BaseBusinessConfig() {
    }

    public static BaseBusinessConfig instance() {
        return instance;
    }

    /**
     * Registers the user info provider read through {@link CTUserInfoProvider} and the dialog used
     * by the permission dispatcher. A later call replaces both.
     */
    public void config(CTUserInfoProvider.ICTUserInfoProvider userInfoProvider,
                       PermissionConfig.PermissionConfigInterface permissionConfig) {
        CTUserInfoProvider.setIctUserInfoProvider(userInfoProvider);
        PermissionConfig.setPermissionConfigInterface(permissionConfig);
    }
}
