package ctrip.android.login.enums;

/**
 * The third-party account a login comes from.
 */
public enum ThirdPary_SourceType {
}
