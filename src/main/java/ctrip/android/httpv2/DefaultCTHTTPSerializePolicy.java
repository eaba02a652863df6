/*
 * Default policy that turns request bodies into bytes and response bytes into beans, splitting out
 * the SOA ResponseStatus object along the way.
 */
package ctrip.android.httpv2;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;

import ctrip.android.http.SOAHTTPUtil;

import java.util.Map;

import org.json.JSONObject;

public class DefaultCTHTTPSerializePolicy implements ICTHTTPSerializePolicy {
    @Override
    public byte[] serializeRequest(Object requestBody) {
        // A byte[] body is returned as the same array, not copied; anything else goes through
        // fastjson with the shared HTTP config.
        if (null != requestBody && requestBody.getClass() == byte[].class){
            return (byte[]) requestBody;
        }
        return JSON.toJSONBytes(requestBody, SOAHTTPUtil.getHTTPSeralizeConfig());
    }

    @Override
    public Pair<Object,CTSOAReponseBean> deserializeResponse(byte[] data, Map<String, String> headers, Class responseClass) throws Exception {
        // The choice depends on responseClass. For byte[] the raw data comes back with a null
        // status. For org.json.JSONObject the body is parsed with org.json. Anything else uses
        // fastjson. Parse errors propagate to the caller.
        Object responseBean = data;
        CTSOAReponseBean reponseStatus = null;
        if (responseClass == byte[].class){
        }else if (responseClass == JSONObject.class) {
            org.json.JSONObject jsonObject = new org.json.JSONObject(new String(data));
            responseBean = jsonObject;
            // optString returns a nested object as its JSON text. Example:
            // {"ResponseStatus":{"Ack":"Success"}} yields a bean whose Ack is "Success". A missing
            // key leaves the status null.
            String status = jsonObject.optString("ResponseStatus", "");
            if (!TextUtils.isEmpty(status)) {
                reponseStatus = JSON.parseObject(status, CTSOAReponseBean.class);
            }
        } else {
            String json = new String(data);
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
            // If fastjson yields null for the text, an empty object stands in, so getObject below
            // still works and the status comes back null.
            if (null == jsonObject) {
                jsonObject = new com.alibaba.fastjson.JSONObject();
            }
            reponseStatus = jsonObject.getObject("ResponseStatus", CTSOAReponseBean.class);
            responseBean = jsonObject;
            // For fastjson's JSONObject or a null class the parsed object is returned. Any other
            // class parses the same text a second time into that class.
            if (responseClass != com.alibaba.fastjson.JSONObject.class && responseClass != null) {
                responseBean = JSON.parseObject(json, responseClass);
            }
        }

        return new Pair<>(responseBean,reponseStatus);
    }
}
