package ctrip.android.login.enums;

/**
 * How a login was made.
 */
public enum LoginWayEnum {
}
