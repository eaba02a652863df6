/*
 * Describes the real-name check of the signed-in member over HTTPS: the request takes the login
 * ticket when built, and the response carries its result as JSON text for CheckResultModel.
 */
package ctrip.android.login.network.serverapi;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.login.CtripLoginManager;

/**
 * The real-name check of the signed-in member: 10209/checkUserRealName.json.
 */
public class CheckUserReakName {

    public static class CheckUerRealNameRequest extends BaseHTTPRequest {
        public String ticket;

        public CheckUerRealNameRequest() {
            setHttps(true);
            // The ticket is read once, at construction, so a request built before a login change
            // keeps the ticket of that moment.
            ticket = CtripLoginManager.getLoginTicket();
        }

        @Override
        public String getPath() {
            return "10209/checkUserRealName.json";
        }
    }

    /** Result is the JSON text of a CheckResultModel. */
    public static class CheckUerRealNameResponse extends BaseHTTPResponse {
        public String Result;
    }

    public static class CheckResultModel {
        public int returnCode;
        public boolean isRealName;
        public String message;
    }
}
