package ctrip.android.login.enums;

/**
 * What a login by member id follows.
 */
public enum SceneType {
    NORMAL_LOGIN,
    THIRD_PART
}
