package ctrip.business.handle;

import com.alibaba.fastjson.JSON;

import ctrip.foundation.util.LogUtil;

/**
 * Dumps a request or response bean to the debug log, titled, as JSON.
 */
public class ObjectSerializer {

    public static void dump(String title, Object bean) {
        LogUtil.d("ObjectSerializer", title + JSON.toJSONString(bean));
    }
}
