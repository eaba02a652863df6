/*
 * Holds one downloadable package as described by the server or a local map, plus fields the
 * download code fills in as it works. Both constructors, one reading a JSON object and one a
 * string map, copy the product name into productCode. equals and hashCode identify a model only by
 * productId and case-insensitive productName, so list operations such as removeAll treat models
 * with different URLs as the same.
 */
package ctrip.android.pkg;

import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageModel
{

    public static final String pkgType_Plugin = "Plugin";
    public static final String pkgType_Hotfix = "Hotfix";
    public static final String pkgType_Bundle = "Bundle";
    public static final String pkgType_ReactNative = "ReactNative";
    public static final String pkgType_Hybrid = "Hybrid";
    public static final String pkgType_Custom = "CustomPublish";


    public String productName;
    public String packageType;
    public String signCode;
    public String description;
    public Boolean isForce;
    public String pkgURL;
    public String packageID;// 包的唯一标识
    public int priorityLeve; //优先级
    public String productCode; //包所属产品的标识
    public int productId;
    public int dataVersion;//数据版本
    public int size; //包大小

    public String hybridPackageInfoID;//包id，有值时优先使用
    public int increFlag; //增量标识



    //setter getter
    public void setPkgId(String pkgId){
        // Writes the same id to both fields, so getPkgId returns it either way.
        hybridPackageInfoID = pkgId;
        packageID = pkgId;
    }

    public String getPkgId(){
        // Prefers hybridPackageInfoID when it is non-empty, else returns packageID.
        if (!StringUtil.emptyOrNull(hybridPackageInfoID)) {
            return hybridPackageInfoID;
        }
        return packageID;
    }

    public String getProductName(){
        // productCode wins when non-empty; both constructors set it equal to productName.
        if (!StringUtil.emptyOrNull(productCode)) {
            return productCode;
        }
        return productName;
    }

    public int downloadRetryTimes;
    public String localFileName;
    public long startDownloadTimestamp;
    public String requestPkgID;
    public PackageDownloadListener downloadCallback;
    public boolean isDownloadedFromServer;


    public PackageModel() {}

    /**
     * Missing keys and values that getString cannot read both yield an empty string, never null.
     */
    private static String getString(JSONObject jsonObject, String key) {
        if ( jsonObject.has(key) ) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }
    /**
     * Any absent field becomes an empty string; pkgSize is converted by StringUtil.toInt.
     * productId and dataVersion are not read, so they stay 0. Without a priority key the model
     * gets 100, which is not below kMaxMustDownloadPriporty, so at app start it is kept only if it
     * is Hotfix, Bundle or common.
     */
    public PackageModel(JSONObject jsonObject){
        productName = getString(jsonObject, "pkgName");
        setPkgId(getString(jsonObject, "pkgId"));
        packageType = getString(jsonObject, "pkgType");
        pkgURL = getString(jsonObject, "pkgURL");
        signCode = getString(jsonObject, "signature");
        productCode = productName;
        size = StringUtil.toInt(getString(jsonObject, "pkgSize"));
        priorityLeve = StringUtil.toInt(getString(jsonObject, "priority"),100);    //放在最低
        description = getString(jsonObject,"pkgDescription");
    }

    /**
     * Unlike the JSON constructor, missing keys leave fields null here. Priority stays 0, which is
     * below kMaxMustDownloadPriporty, so such a model passes the app-start priority filter.
     */
    public PackageModel(HashMap<String,String> packageInfo){
        try {
            this.productName = packageInfo.get("productName"); //productName
            this.productCode = productName;
            this.packageType = packageInfo.get("pkgType");
            this.signCode = packageInfo.get("signature");
            this.pkgURL = packageInfo.get("pkgURL");
            setPkgId(packageInfo.get("pkgId"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Includes only the id, URL and type. A put failure is printed and the partly filled object is
     * returned.
     */
    public JSONObject toLogMetaInfo() {
        JSONObject meta = new JSONObject();
        try {
            meta.put("pkgId",this.getPkgId());
            meta.put("pkgURL",pkgURL);
            meta.put("pkgType",packageType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return meta;
    }

    @Override
    public String toString() {
        return "["+this.productName+"]:"+this.getPkgId()+", URL:"+this.pkgURL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass is compared, a subclass instance never equals a plain PackageModel.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        PackageModel model = (PackageModel)o;
        if (this.productId != model.productId) {
            return false;
        }

        if (!StringUtil.equalsIgnoreCase(this.productName, model.productName)) {
            return false;
        }

        return true;
    }

    /**
     * Built from what equals compares, the id and the name in lower case, so equal models share
     * a hash code.
     */
    @Override
    public int hashCode() {
        int result = productId;
        result = result * 31 + (productName != null ? productName.toLowerCase(Locale.ROOT).hashCode() : 0);
        return result;
    }
}
