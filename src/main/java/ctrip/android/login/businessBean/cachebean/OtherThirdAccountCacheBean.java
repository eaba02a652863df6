package ctrip.android.login.businessBean.cachebean;

/**
 * The member a third-party account is bound to (result 0) or not (1), with the account's data.
 */
public class OtherThirdAccountCacheBean {
    private static final OtherThirdAccountCacheBean instance = new OtherThirdAccountCacheBean();

    public String uid = "";
    public int result;
    public String accessToken = "";
    public String openID = "";
    public String bindMail = "";
    public String bindMobileNum = "";
    public String trdPartyMobileNum = "";
    public String resultMessage = "";

    public static OtherThirdAccountCacheBean getInstance() {
        return instance;
    }
}
