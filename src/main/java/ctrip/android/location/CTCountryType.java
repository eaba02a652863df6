package ctrip.android.location;

/** Whether the cached fix lies in mainland China or overseas. */
public enum CTCountryType {
    DOMESTIC,
    OVERSEA
}
