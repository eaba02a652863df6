package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the infosec slide captcha service, which is not rebuilt here: SoaServer hands it
 * restapi/infosec/captcha/risk_inspect_app and verify_slider_app. Every request must carry the
 * MD5 sign of its fields (appid, business_site, version, verify_msg, dimensions, extend_param
 * joined as key=value&...), else code 1. A risk inspect issues a rid (its result); a slider
 * verify of a pending rid decrypts verify_msg (AES/ECB, Base64, with key) to the drag trail and
 * accepts it (code 0, result a token) when the trail ends within 3 of answer, else code 2. A
 * text refresh (refresh_text_app) swaps a pending rid for a new one; a text verify
 * (verify_text_app) of a pending rid accepts verify_msg decrypted to text, else code 2.
 */
public class CaptchaService {
    public static final int BAD_SIGN = 1;
    public static final int WRONG_ANSWER = 2;

    /** The AES key shared with the app (LoginUIBusObject): captcha.aes.key, or the same placeholder. */
    public final String key = System.getProperty("captcha.aes.key", "YOUR_CAPTCHA_KEY");
    public volatile int answer;
    public volatile String text = "";
    /** Issued rids not yet verified. */
    public final Map<String, Boolean> pending = new ConcurrentHashMap<>();

    JSONObject riskInspect(JSONObject request) throws Exception {
        if (!signed(request)) {
            return answer(BAD_SIGN, "sign error", "");
        }
        return issueRid();
    }

    JSONObject verifySlider(JSONObject request) throws Exception {
        if (!signed(request)) {
            return answer(BAD_SIGN, "sign error", "");
        }
        if (pending.get(String.valueOf(request.getString("rid"))) == null) {
            return answer(WRONG_ANSWER, "unknown rid", "");
        }
        JSONArray trail = JSON.parseArray(decrypt(request.getString("verify_msg")));
        if (trail.isEmpty() || Math.abs(trail.getJSONObject(trail.size() - 1).getIntValue("x") - answer) > 3) {
            return answer(WRONG_ANSWER, "verify failed", "");
        }
        pending.remove(request.getString("rid"));
        return answer(0, "", UUID.randomUUID().toString());
    }

    JSONObject refreshText(JSONObject request) throws Exception {
        if (!signed(request)) {
            return answer(BAD_SIGN, "sign error", "");
        }
        if (pending.remove(String.valueOf(request.getString("rid"))) == null) {
            return answer(WRONG_ANSWER, "unknown rid", "");
        }
        return issueRid();
    }

    JSONObject verifyText(JSONObject request) throws Exception {
        if (!signed(request)) {
            return answer(BAD_SIGN, "sign error", "");
        }
        if (pending.get(String.valueOf(request.getString("rid"))) == null || !text.equals(decrypt(request.getString("verify_msg")))) {
            return answer(WRONG_ANSWER, "verify failed", "");
        }
        pending.remove(request.getString("rid"));
        return answer(0, "", UUID.randomUUID().toString());
    }

    /** A new pending rid, as the answer's result. */
    private JSONObject issueRid() {
        String rid = UUID.randomUUID().toString().replace("-", "");
        pending.put(rid, true);
        return answer(0, "", rid);
    }

    private String decrypt(String message) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(message)), StandardCharsets.UTF_8);
    }

    private static boolean signed(JSONObject request) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String name : new String[]{"appid", "business_site", "version", "verify_msg", "dimensions", "extend_param", "token", "captcha_type"}) {
            String value = request.getString(name);
            boolean optional = name.equals("verify_msg") || name.equals("token") || name.equals("captcha_type");
            if (!optional || (value != null && !value.isEmpty())) {
                text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(value);
            }
        }
        return SoaServer.md5(text.toString().getBytes(StandardCharsets.UTF_8)).equals(request.getString("sign"));
    }

    private static JSONObject answer(int code, String message, String result) {
        JSONObject response = new JSONObject();
        response.put("code", code);
        response.put("message", message);
        response.put("result", result);
        return response;
    }
}
