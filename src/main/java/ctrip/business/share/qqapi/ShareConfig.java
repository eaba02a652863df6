/*
 * Holds the QQ app credentials; appId is passed to Tencent.createInstance.
 */
package ctrip.business.share.qqapi;

public class ShareConfig {
    public static String appId = "";
    public static String appKey = "";
}
