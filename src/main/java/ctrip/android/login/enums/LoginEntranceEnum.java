package ctrip.android.login.enums;

/**
 * Where a login was started.
 */
public enum LoginEntranceEnum {
}
