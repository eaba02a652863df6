package ctrip.android.login.businessBean.cachebean;

/**
 * The answer to a request made with a mobile auth token.
 */
public class AuthTokenCacheBean {
    public int result;
    public String resultMessage = "";
}
