package com.ctrip.ubt.mobile.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The data a record is logged with: the header (type, version, common fields) and the body, a
 * positional list whose layout the type gives (UBTDataToProtobuf).
 */
public class UBTData {
    private final Header header;
    private final Body body = new Body();

    public UBTData(Header header) {
        this.header = header;
    }

    public Header getHeader() {
        return header;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private final List<Object> data = new ArrayList<>();

        public List<Object> getData() {
            return data;
        }
    }
}
