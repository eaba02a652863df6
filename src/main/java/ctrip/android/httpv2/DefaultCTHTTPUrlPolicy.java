/*
 * Builds the SOA base URL: https when encryption is on, otherwise http, followed by the FAT, UAT
 * or production prefix. A "soa.base.url" system property, when set, replaces the whole result,
 * scheme included. The prefixes are public and non-final, and isFAT/isUAT can be overridden.
 */
package ctrip.android.httpv2;

import ctrip.android.basebusiness.env.Env;

public class DefaultCTHTTPUrlPolicy implements ICTHTTPUrlPolicy {
    public String URL_FAT_PREFIX = "gateway.fat.example/restapi/soa2/";
    public String URL_UAT_PREFIX = "gateway.uat.example/restapi/soa2/";
    public String URL_PRO_PREFIX = "m.app.example/restapi/soa2/";

    @Override
    public String getBaseUrl(boolean enableEncrypt) {
        StringBuilder builder = new StringBuilder();
        builder.append((enableEncrypt) ? "https://" : "http://");
        if (isFAT()) {
            builder.append(URL_FAT_PREFIX);
        } else if (isUAT()) {
            builder.append(URL_UAT_PREFIX);
        } else {
            builder.append(URL_PRO_PREFIX);
        }
        return System.getProperty("soa.base.url", builder.toString());
    }

    public boolean isFAT(){
        return Env.isFAT();
    }

    public boolean isUAT(){
        return Env.isUAT();
    }
}
