/*
 * Builds the request body from the download history, one InstalledPackage per product, and sends
 * it through CTHTTPClient to the getPackage service as JSON. The listener hears exactly once: with
 * the parsed models, with an Error when the list is empty, or with null and an Error when the call
 * fails.
 */
package ctrip.android.pkg;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the package service for the newest packages: of every product when productCode is null,
 * else of that one. It sends the packages installed, and the service answers only newer ones.
 */
@ProguardKeep
public class PackageListRequest {

    /**
     * Filled in at construction; productCode stays null unless it is set, which asks for every
     * product.
     */
    private String appId = AppInfoConfig.getAppId();
    private String platform = "android";
    private String productCode;
    /**
     * Starts empty, so when there is no history the service is told that nothing is installed.
     */
    private List<InstalledPackage> installedPackages = new ArrayList<>();

    public static class InstalledPackage {
        public String productCode;
        public String pkgId;
    }

    static void internalSendNewestRequestWithPackages(String productName, final PackageRequestListener listener) {
        PackageListRequest body = new PackageListRequest();
        body.productCode = productName;
        // One entry per product that has a parsable history record, carrying the last pkgId
        // downloaded for it.
        for (PackageModel model : PackageDBUtil.getDownloadedPackageModels()) {
            InstalledPackage item = new InstalledPackage();
            item.productCode = model.getProductName();
            item.pkgId = model.getPkgId();
            body.installedPackages.add(item);
        }
        // The answer is parsed into a plain JSONObject, and the models are read from it by hand
        // below.
        CTHTTPRequest<JSONObject> request = CTHTTPRequest.buildHTTPRequest("15766/json/getPackage", body, JSONObject.class);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onResponse(CTHTTPResponse<JSONObject> response) {
                JSONArray list = response.responseBean.optJSONArray("pkgList");
                ArrayList<PackageModel> models = new ArrayList<>();
                // A missing pkgList is handled as an empty one.
                for (int i = 0; list != null && i < list.length(); i++) {
                    models.add(new PackageModel(list.optJSONObject(i)));
                }
                // Example: an answer with pkgList [] gives an empty list plus Error(-301,
                // "NO_NEW_HYBRID_PACKAGE"), whose desc repeats the domain; a non-empty list gives
                // a null error.
                listener.onPackageRequestCallback(models, models.isEmpty() ? new Error(-301, "NO_NEW_HYBRID_PACKAGE") : null);
            }

            @Override
            public void onError(CTHTTPError error) {
                // On failure the list is null and the Error carries the exception's code and
                // message.
                listener.onPackageRequestCallback(null, new Error(error.exception.errorCode, "Package-Request-Error", error.exception.getMessage()));
            }
        });
    }
}
