package ctrip.business.share.wbsina;

/**
 * The app's Weibo key and redirect URL, from the manifest meta-data XLWB_APP_ID and
 * XLWB_APP_REDIRECT_URL (CTShare sets them).
 */
public class WBSinaAuth {
    public static String CONSUMER_KEY = "";
    public static String REDIRECTURL = "";
}
