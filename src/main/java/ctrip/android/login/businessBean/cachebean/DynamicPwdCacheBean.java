package ctrip.android.login.businessBean.cachebean;

/**
 * The answer to a one-time password request: how many may be sent and how many are left.
 */
public class DynamicPwdCacheBean {
    public int iMaxSendTimes;
    public int iLeftSendTimes;
    public int result;
    public String resultMessage = "";
}
