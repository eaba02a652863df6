package ctrip.android.login.businessBean.cachebean;

/**
 * The answers to a verify code request and check; a checked code gives the auth token.
 */
public class VerifyCodeCacheBean extends DynamicPwdCacheBean {
    public String uID = "";
    public String expirationTime = "";
    public String token = "";
}
