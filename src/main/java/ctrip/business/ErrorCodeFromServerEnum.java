package ctrip.business;

/**
 * The error codes a SOTP server sends with a failed response that the client tells apart.
 */
public enum ErrorCodeFromServerEnum {
    NULL(0),
    SERVER_BUSY(90005),
    LIMIT_REACHED(886886);

    private final int value;

    ErrorCodeFromServerEnum(int value) {
        this.value = value;
    }

    /** The constant for a code, NULL for one the client doesn't know. */
    public static ErrorCodeFromServerEnum getEnumByValue(int value) {
        for (ErrorCodeFromServerEnum code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return NULL;
    }
}
