package ctrip.android.map.model;

/** The map a view draws on. */
public enum MapType {
    BAIDU,
    GOOGLE
}
