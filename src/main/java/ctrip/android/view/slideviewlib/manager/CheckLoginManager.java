/*
 * Sends the four slide-captcha calls (risk inspect, verify slider, refresh text and verify text)
 * and returns each result through one callback type. A caller fills a CheckLoginRequestModel and
 * passes it to one of the send methods. That method copies the fields it needs into an
 * endpoint-specific BaseHTTPRequest subclass and posts it through SOAHTTPHelperV2, asking for the
 * body as a CheckLoginBaseResponse. Each request picks its host from SlideUtil's test-environment
 * flag plus a system property, so that flag must be set before sending. Success and failure both
 * end in reqFinish, and a null response stands for failure.
 */
package ctrip.android.view.slideviewlib.manager;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.view.slideviewlib.util.SlideUtil;

public class CheckLoginManager {

    /**
     * Timeout value given to setTimeout by all four request constructors, so changing it changes
     * every endpoint at once.
     */
    private static final int mTimeOut = 30000;
    /**
     * Created lazily by getInstance. The manager has no other fields, so every caller shares this
     * one object.
     */
    private static CheckLoginManager instance;

    private CheckLoginManager() {
    }

    /**
     * Returns the single manager, creating it on the first call.
     */
    public static CheckLoginManager getInstance() {
        if (instance == null) {
            instance = new CheckLoginManager();
        }
        return instance;
    }

    /**
     * Posts the risk-inspect request. The callback gets the parsed response on success or null on
     * failure, and a null callback simply drops the result. The other three send methods follow
     * the same pattern with a different request class.
     */
    public void sendRiskInspect(final CheckLoginRequestModel model, final CheckLoginCallBack checkLoginCallBack) {
        RiskInspectRequest request = new RiskInspectRequest(model);
        SOAHTTPHelperV2.getInstance().sendRequest(request, CheckLoginBaseResponse.class, new SOAHTTPHelperV2.HttpCallback<CheckLoginBaseResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest failedRequest, Exception e) {
                // Failure passes null rather than the exception, so callers can only tell failure
                // apart by the null response.
                if (checkLoginCallBack != null)
                    checkLoginCallBack.reqFinish(null);
            }

            @Override
            public void onSuccess(CheckLoginBaseResponse response) {
                if (checkLoginCallBack != null)
                    checkLoginCallBack.reqFinish(response);
            }
        });
    }

    /**
     * Posts the slider-verify request built from the model's slider fields and reports through the
     * callback as sendRiskInspect does.
     */
    public void sendVerifySlider(final CheckLoginRequestModel model, final CheckLoginCallBack checkLoginCallBack) {
        VerifySliderRequest request = new VerifySliderRequest(model);
        SOAHTTPHelperV2.getInstance().sendRequest(request, CheckLoginBaseResponse.class, new SOAHTTPHelperV2.HttpCallback<CheckLoginBaseResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest failedRequest, Exception e) {
                if (checkLoginCallBack != null)
                    checkLoginCallBack.reqFinish(null);
            }

            @Override
            public void onSuccess(CheckLoginBaseResponse response) {
                if (checkLoginCallBack != null)
                    checkLoginCallBack.reqFinish(response);
            }
        });
    }

    /**
     * Posts the refresh-text request with the same callback contract, where null means failure.
     */
    public void sendRefreshText(final CheckLoginRequestModel model, final CheckLoginCallBack checkLoginCallBack) {
        RefreshTextRequest request = new RefreshTextRequest(model);
        SOAHTTPHelperV2.getInstance().sendRequest(request, CheckLoginBaseResponse.class, new SOAHTTPHelperV2.HttpCallback<CheckLoginBaseResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest failedRequest, Exception e) {
                if (checkLoginCallBack != null)
                    checkLoginCallBack.reqFinish(null);
            }

            @Override
            public void onSuccess(CheckLoginBaseResponse response) {
                if (checkLoginCallBack != null)
                    checkLoginCallBack.reqFinish(response);
            }
        });
    }

    /**
     * Posts the text-verify request, whose request class copies every field of the model.
     */
    public void sendVerifyText(final CheckLoginRequestModel model, final CheckLoginCallBack checkLoginCallBack) {
        VerifyTextRequest request = new VerifyTextRequest(model);
        SOAHTTPHelperV2.getInstance().sendRequest(request, CheckLoginBaseResponse.class, new SOAHTTPHelperV2.HttpCallback<CheckLoginBaseResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest failedRequest, Exception e) {
                if (checkLoginCallBack != null)
                    checkLoginCallBack.reqFinish(null);
            }

            @Override
            public void onSuccess(CheckLoginBaseResponse response) {
                if (checkLoginCallBack != null)
                    checkLoginCallBack.reqFinish(response);
            }
        });
    }

    /**
     * Single completion hook shared by all four calls; response is null when the request failed.
     */
    public interface CheckLoginCallBack {
        void reqFinish(CheckLoginBaseResponse response);
    }


    /**
     * Target type that every send method asks SOAHTTPHelperV2 to produce, so all four endpoints
     * share this one reply shape.
     */
    public static class CheckLoginBaseResponse extends BaseHTTPResponse {
        public int code;
        public String message;
        public String result;
    }

    /**
     * Mutable input that the caller fills and the request constructors read. Every field defaults
     * to an empty string rather than null, so a request built from a partly filled model carries
     * empty values instead of nulls.
     */
    public static class CheckLoginRequestModel {
        public String appid = "";
        public String business_site = "";
        public String verify_msg = "";
        public String version = "";
        public String dimensions = "";
        public String rid = "";
        public String captcha_type = "";
        public String extend_param = "";
        public String token = "";
        public String sign = "";

    }

    /**
     * Text-verify request, which copies all ten model fields.
     */
    public static class VerifyTextRequest extends BaseHTTPRequest {
        public String appid;
        public String business_site;
        public String version;
        public String dimensions;
        public String verify_msg;
        public String extend_param;
        public String captcha_type;
        public String rid;
        public String token;
        public String sign;

        /**
         * Fields are copied once here, so changing the model after construction does not alter
         * this request.
         */
        public VerifyTextRequest(CheckLoginRequestModel model) {
            setHttps(false);
            setTimeout(mTimeOut);
            appid = model.appid;
            business_site = model.business_site;
            version = model.version;
            dimensions = model.dimensions;
            verify_msg = model.verify_msg;
            extend_param = model.extend_param;
            captcha_type = model.captcha_type;
            rid = model.rid;
            token = model.token;
            sign = model.sign;
        }

        @Override
        public String getUrl() {
            // In the test environment the uat property supplies the host, otherwise the base
            // property does. Either one falls back to a built-in default when the property is
            // unset, and the endpoint path is then appended. For example, with the flag false and
            // no property set, the default base host is joined with the verify_text_app path.
            if (SlideUtil.getIsTestEnv()) {
                return System.getProperty("captcha.uat.url", "https://gateway.uat.example") + "/restapi/infosec/captcha/verify_text_app";
            } else {
                return System.getProperty("captcha.base.url", "https://api.example") + "/restapi/infosec/captcha/verify_text_app";
            }
        }

        @Override
        public BaseHTTPRequest.Method getMethod() {
            // All four endpoints are sent as POST.
            return BaseHTTPRequest.Method.POST;
        }

        @Override
        public String getPath() {
            return null;
        }
    }

    /**
     * Refresh-text request, with the same fields as the text-verify request except verify_msg.
     */
    public static class RefreshTextRequest extends BaseHTTPRequest {
        public String appid;
        public String business_site;
        public String version;
        public String dimensions;
        public String extend_param;
        public String captcha_type;
        public String rid;
        public String token;
        public String sign;

        public RefreshTextRequest(CheckLoginRequestModel model) {
            setHttps(false);
            setTimeout(mTimeOut);
            appid = model.appid;
            business_site = model.business_site;
            version = model.version;
            dimensions = model.dimensions;
            extend_param = model.extend_param;
            captcha_type = model.captcha_type;
            rid = model.rid;
            token = model.token;
            sign = model.sign;
        }

        @Override
        public String getUrl() {
            if (SlideUtil.getIsTestEnv()) {
                return System.getProperty("captcha.uat.url", "https://gateway.uat.example") + "/restapi/infosec/captcha/refresh_text_app";
            } else {
                return System.getProperty("captcha.base.url", "https://api.example") + "/restapi/infosec/captcha/refresh_text_app";
            }
        }

        @Override
        public BaseHTTPRequest.Method getMethod() {
            return BaseHTTPRequest.Method.POST;
        }

        @Override
        public String getPath() {
            return null;
        }
    }

    /**
     * Slider-verify request, which carries verify_msg and rid but neither captcha_type nor token.
     */
    public static class VerifySliderRequest extends BaseHTTPRequest {
        public String appid;
        public String business_site;
        public String version;
        public String dimensions;
        public String extend_param;
        public String verify_msg;
        public String rid;
        public String sign;

        public VerifySliderRequest(CheckLoginRequestModel model) {
            setHttps(false);
            setTimeout(mTimeOut);
            appid = model.appid;
            business_site = model.business_site;
            version = model.version;
            dimensions = model.dimensions;
            extend_param = model.extend_param;
            verify_msg = model.verify_msg;
            rid = model.rid;
            sign = model.sign;
        }

        @Override
        public String getUrl() {
            if (SlideUtil.getIsTestEnv()) {
                return System.getProperty("captcha.uat.url", "https://gateway.uat.example") + "/restapi/infosec/captcha/verify_slider_app";
            } else {
                return System.getProperty("captcha.base.url", "https://api.example") + "/restapi/infosec/captcha/verify_slider_app";
            }
        }

        @Override
        public BaseHTTPRequest.Method getMethod() {
            return BaseHTTPRequest.Method.POST;
        }

        @Override
        public String getPath() {
            return null;
        }
    }

    /**
     * Risk-inspect request, the smallest field set, with no verify_msg, rid, captcha_type or
     * token. Its getUrl makes the same test-or-base host choice as the other requests.
     */
    public static class RiskInspectRequest extends BaseHTTPRequest {
        public String appid;
        public String business_site;
        public String version;
        public String dimensions;
        public String extend_param;
        public String sign;

        public RiskInspectRequest(CheckLoginRequestModel model) {
            setHttps(false);
            setTimeout(mTimeOut);
            appid = model.appid;
            business_site = model.business_site;
            version = model.version;
            dimensions = model.dimensions;
            extend_param = model.extend_param;
            sign = model.sign;
        }

        @Override
        public String getUrl() {
            if (SlideUtil.getIsTestEnv()) {
                return System.getProperty("captcha.uat.url", "https://gateway.uat.example") + "/restapi/infosec/captcha/risk_inspect_app";
            } else {
                return System.getProperty("captcha.base.url", "https://api.example") + "/restapi/infosec/captcha/risk_inspect_app";
            }
        }

        @Override
        public BaseHTTPRequest.Method getMethod() {
            return BaseHTTPRequest.Method.POST;
        }

        @Override
        public String getPath() {
            return null;
        }
    }

}
