package ctrip.android.reactnative;

import android.app.Activity;

import org.json.JSONObject;

/** The host's record of the CRN pages that wait for a result from a page they opened. */
public interface IPageManager {
    void popPageWithCallback(Activity activity, String callId, JSONObject retData);

    void addCRNPageCallback(String callId, String callback);

    void removePageCallback(String callId);
}
