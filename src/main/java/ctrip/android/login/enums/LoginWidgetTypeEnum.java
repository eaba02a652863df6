package ctrip.android.login.enums;

/**
 * The login screen a login came from.
 */
public enum LoginWidgetTypeEnum {
    NormalType,
    OverseasLogin
}
