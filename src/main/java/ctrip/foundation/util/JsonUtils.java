package ctrip.foundation.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to and from objects (fastjson).
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * The parsed object, or null when the text is not JSON of that shape.
     */
    public static <T> T parse(String json, Class<T> type) {
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            LogUtil.e("JsonUtils", "parse failed", e);
            return null;
        }
    }
}
