package ctrip.business.util;

/**
 * How a SOTP request body is encoded. The order matters: ordinal() - 1 goes in the request head
 * as the serialize code, so None comes first and Normal (GBK text) and UTF8 follow it.
 */
public enum CommEncodingType {
    None,
    Normal,
    UTF8,
    PB,
    PBJson,
    PBSotp,
    Json,
    JsonPB,
    JsonSotp,
    SotpPB,
    SotpJson
}
