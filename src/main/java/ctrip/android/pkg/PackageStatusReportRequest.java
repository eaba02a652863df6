/*
 * Reports the outcome of one package download to a monitoring endpoint. The private constructor
 * builds the body: a one-element JSON array describing the package, app version and environment,
 * passed through EncodeUtil.Encode and then Base64 without line breaks. reportPackageStatus sends
 * the request to getPath with a three-second timeout and only logs the response or the error.
 */
package ctrip.android.pkg;

import android.util.Base64;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ProguardKeep
public class PackageStatusReportRequest {

    private String body;

    private PackageStatusReportRequest(PackageModel packageModel, PackageError packageError) {
        try {
            List<Map<String, Object>> packages = new ArrayList<>();
            Map<String, Object> pc = new HashMap<>();
            // env is left out when none of production, FAT or UAT matches.
            if (Env.isProductEnv()) {
                pc.put("env", "prod");
            } else if (Env.isFAT()) {
                pc.put("env", "fat");
            } else if (Env.isUAT()) {
                pc.put("env", "uat");
            }
            pc.put("appDislayVersion", ctrip.android.basebusiness.env.Package.appDislayVersion(FoundationContextHolder.context));
            pc.put("packageVersion", AppInfoConfig.getAppInnerVersionCode());
            pc.put("pkgId", packageModel.getPkgId());
            pc.put("packageType", packageModel.packageType);
            pc.put("productCode", packageModel.productCode);
            pc.put("platform", "android");
            // errorCode is added only when packageError is not PackageError.None.
            if (packageError != PackageError.None) {
                pc.put("errorCode", packageError.code);
            }
            packages.add(pc);
            body = JSON.toJSONString(packages);
            body = Base64.encodeToString(EncodeUtil.Encode(body.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure during building, the body holds the exception message instead of
            // encoded data.
            body = e.getLocalizedMessage();
        }
    }

    public static void reportPackageStatus(PackageModel packageModel, PackageError packageError) {
        PackageStatusReportRequest packageStatusReportRequest = new PackageStatusReportRequest(packageModel, packageError);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(packageStatusReportRequest.getPath(), packageStatusReportRequest, BaseHTTPResponse.class);
        // A timeout of 3 * 1000 = 3000 ms.
        request.timeout(3 * 1000);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<BaseHTTPResponse>() {

            @Override
            public void onResponse(CTHTTPResponse<BaseHTTPResponse> baseHTTPResponseCTHTTPResponse) {
                LogUtil.d("dxxx2", "ffff");
            }

            @Override
            public void onError(CTHTTPError error) {
                LogUtil.d("dxxx2", "eeee");
            }
        });
    }

    /**
     * Service path passed to CTHTTPRequest.buildHTTPRequest by reportPackageStatus.
     */
    public String getPath() {
        return "11600/monitorDownload.json";
    }
}
