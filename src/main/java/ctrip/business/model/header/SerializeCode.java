package ctrip.business.model.header;

/**
 * The serialize code of a version 6 head: CommEncodingType's ordinal less one, so 0 is Normal
 * (GBK) and 1 is UTF8, as the version 5 head's encoding field.
 */
public enum SerializeCode {
    Normal, UTF8, PB, PBJson, PBSotp, Json, JsonPB, JsonSotp, SotpPB, SotpJson;

    public int getValue() {
        return ordinal();
    }

    public static SerializeCode fromInt(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
