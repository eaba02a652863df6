package ctrip.android.login.enums;

/**
 * The kind of login a mobile auth token is used for.
 */
public enum LoginTypeEnum {
}
