/*
 * Builds the request entities LoginSender sends. Each public method makes a fresh request bean,
 * copies its arguments into the bean's fields unchanged and passes it to entity together with the
 * response class the request is paired with. No method checks or trims its arguments, so null or
 * empty values reach the request as given. Only the third-party bind entity also takes a value
 * from shared state: the access token held in OtherThirdAccountCacheBean, which has to be filled
 * before that entity is built.
 */
package ctrip.android.login.network.sender;

import ctrip.android.login.businessBean.FastRegistRequest;
import ctrip.android.login.businessBean.LoginByDynamicPasswordRequest;
import ctrip.android.login.businessBean.LoginByDynamicPasswordResponse;
import ctrip.android.login.businessBean.LoginByMoblieAuthTokenRequest;
import ctrip.android.login.businessBean.LoginByMoblieAuthTokenResponse;
import ctrip.android.login.businessBean.OtherNonmemberLoginRequest;
import ctrip.android.login.businessBean.OtherNonmemberLoginResponse;
import ctrip.android.login.businessBean.OtherUserLoginRequest;
import ctrip.android.login.businessBean.OtherUserLoginResponse;
import ctrip.android.login.businessBean.OtherUserRegisterResponse;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenRequest;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.ResetPasswordByMobileAuthTokenRequest;
import ctrip.android.login.businessBean.ResetPasswordByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.SendDynamicPasswordRequest;
import ctrip.android.login.businessBean.SendDynamicPasswordResponse;
import ctrip.android.login.businessBean.SendVerifyCodeRequest;
import ctrip.android.login.businessBean.SendVerifyCodeResponse;
import ctrip.android.login.businessBean.ThirdPartAuthenticateRequest;
import ctrip.android.login.businessBean.ThirdPartAuthenticateResponse;
import ctrip.android.login.businessBean.ThirdPartBindAndLoginRequest;
import ctrip.android.login.businessBean.ThirdPartBindAndLoginResponse;
import ctrip.android.login.businessBean.ThirdPartLoginRequest;
import ctrip.android.login.businessBean.ThirdPartLoginResponse;
import ctrip.android.login.businessBean.UserSummaryInfoRequest;
import ctrip.android.login.businessBean.UserSummaryInfoResponse;
import ctrip.android.login.businessBean.ValidateMobilePhoneRequest;
import ctrip.android.login.businessBean.ValidateMobilePhoneResponse;
import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.android.login.enums.LoginEntranceEnum;
import ctrip.android.login.enums.LoginTypeEnum;
import ctrip.android.login.enums.LoginWayEnum;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.enums.ThirdPary_SourceType;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.util.CommEncodingType;

/**
 * The request entities of LoginSender: each request bean with the response class it is
 * answered with.
 */
public class LoginSenderBusinessRequestEntityBuilder {

    /**
     * Every entity is built here with CommEncodingType.None, so changing the encoding for one
     * request means changing it for all of them.
     */
    private static BusinessRequestEntity entity(CtripBusinessBean request, Class<?> responseClass) {
        return BusinessRequestEntity.getInstance(request, CommEncodingType.None, responseClass);
    }

    /**
     * Fast registration by an identifier alone; the answer is paired with
     * OtherUserRegisterResponse rather than a class named after the request.
     */
    public static BusinessRequestEntity GenerateFastRegistRequestEntity(String identifier) {
        FastRegistRequest request = new FastRegistRequest();
        request.identifier = identifier;
        return entity(request, OtherUserRegisterResponse.class);
    }

    /**
     * The widget type, NormalType or OverseasLogin, is sent with the credentials.
     */
    public static BusinessRequestEntity GenerateMemberLoginRequestEntity(String userName, String password, String verifyCode, LoginWidgetTypeEnum widgetType) {
        OtherUserLoginRequest request = new OtherUserLoginRequest();
        request.userName = userName;
        request.password = password;
        request.verifyCode = verifyCode;
        request.loginWidgetType = widgetType;
        return entity(request, OtherUserLoginResponse.class);
    }

    /**
     * Non-member login carries no data of its own: the bean is sent with whatever its constructor
     * gives.
     */
    public static BusinessRequestEntity GenerateNoMemberLoginRequestEntity() {
        return entity(new OtherNonmemberLoginRequest(), OtherNonmemberLoginResponse.class);
    }

    /**
     * Asks for a one-time password for the given phone number; the number is sent as passed, with
     * nothing added or stripped here.
     */
    public static BusinessRequestEntity GenerateGetDynamicPasswordRequestEntity(String mobilePhone) {
        SendDynamicPasswordRequest request = new SendDynamicPasswordRequest();
        request.mobilephone = mobilePhone;
        return entity(request, SendDynamicPasswordResponse.class);
    }

    /**
     * Logs in with a phone number and its one-time password; the entrance records where the login
     * was started.
     */
    public static BusinessRequestEntity GenerateDynamicPwdLoginRequestEntity(String mobilePhone, String dynamicPassword, LoginEntranceEnum entrance) {
        LoginByDynamicPasswordRequest request = new LoginByDynamicPasswordRequest();
        request.mobilephone = mobilePhone;
        request.dynamicPassword = dynamicPassword;
        request.loginEntrance = entrance;
        return entity(request, LoginByDynamicPasswordResponse.class);
    }

    /**
     * Requests a verify code for the phone; optType, policyCode and needVoice are copied into the
     * bean unchanged.
     */
    public static BusinessRequestEntity GenerateGetVerifyCodeRequestEntity(String mobilePhone, int optType, String policyCode, boolean needVoice) {
        SendVerifyCodeRequest request = new SendVerifyCodeRequest();
        request.mobilephone = mobilePhone;
        request.optType = optType;
        request.policyCode = policyCode;
        request.needVoice = needVoice;
        return entity(request, SendVerifyCodeResponse.class);
    }

    /**
     * ValidateMobilePhoneRequest fixes its own service code in its constructor, so only the phone,
     * code, optType and policyCode are filled here; a checked code's answer carries the auth token
     * that the reset, summary, token-login and register entities below take.
     */
    public static BusinessRequestEntity GenerateCheckVerifyCodeRequestEntity(String mobilePhone, String verifyCode, int optType, String policyCode) {
        ValidateMobilePhoneRequest request = new ValidateMobilePhoneRequest();
        request.mobilephone = mobilePhone;
        request.verifyCode = verifyCode;
        request.optType = optType;
        request.policyCode = policyCode;
        return entity(request, ValidateMobilePhoneResponse.class);
    }

    /**
     * Sets a new password for the member the auth token stands for; no old password is sent.
     */
    public static BusinessRequestEntity GenerateResetPwdByAuthTokenRequestEntity(String authToken, String newPassword) {
        ResetPasswordByMobileAuthTokenRequest request = new ResetPasswordByMobileAuthTokenRequest();
        request.authToken = authToken;
        request.newPassword = newPassword;
        return entity(request, ResetPasswordByMobileAuthTokenResponse.class);
    }

    /**
     * Checks a third-party access token for the given source.
     */
    public static BusinessRequestEntity GenerateThirdPartAuthenticateRequestEntity(ThirdPary_SourceType source, String accessToken) {
        ThirdPartAuthenticateRequest request = new ThirdPartAuthenticateRequest();
        request.sourceType = source;
        request.accessToken = accessToken;
        return entity(request, ThirdPartAuthenticateResponse.class);
    }

    /**
     * Third-party login with the access token passed in; the bind entity below instead reads its
     * token from the shared cache.
     */
    public static BusinessRequestEntity GenerateAutoThirdPartLoginRequestEntity(String accessToken, ThirdPary_SourceType source, LoginEntranceEnum entrance, LoginWayEnum way) {
        ThirdPartLoginRequest request = new ThirdPartLoginRequest();
        request.accessToken = accessToken;
        request.sourceType = source;
        request.loginEntrance = entrance;
        request.loginWay = way;
        return entity(request, ThirdPartLoginResponse.class);
    }

    /**
     * Binds a third-party account to a member given by user name and password and logs in; unlike
     * the other builders its request depends on what was last stored in
     * OtherThirdAccountCacheBean.
     */
    public static BusinessRequestEntity GenerateThirdPartBindRequestEntity(String userName, String password, String verifyCode, ThirdPary_SourceType source, LoginEntranceEnum entrance, LoginWayEnum way) {
        ThirdPartBindAndLoginRequest request = new ThirdPartBindAndLoginRequest();
        request.userName = userName;
        request.password = password;
        request.verifyCode = verifyCode;
        request.sourceType = source;
        // The account that sendCheckThirdAccountStatusV2 found unbound.
        request.accessToken = OtherThirdAccountCacheBean.getInstance().accessToken;
        request.loginEntrance = entrance;
        request.loginWay = way;
        return entity(request, ThirdPartBindAndLoginResponse.class);
    }

    /**
     * UserSummaryInfoRequest sets its service code in its constructor, so only the token is filled
     * here.
     */
    public static BusinessRequestEntity GenerateUserSummaryInfoRequestEntity(String authToken) {
        UserSummaryInfoRequest request = new UserSummaryInfoRequest();
        request.authToken = authToken;
        return entity(request, UserSummaryInfoResponse.class);
    }

    /**
     * The loginType says what kind of login the mobile auth token is used for.
     */
    public static BusinessRequestEntity GenerateLoginByMoblieAuthTokenRequestEntity(String authToken, LoginTypeEnum loginType, LoginEntranceEnum entrance, LoginWayEnum way) {
        LoginByMoblieAuthTokenRequest request = new LoginByMoblieAuthTokenRequest();
        request.authToken = authToken;
        request.loginType = loginType;
        request.loginEntrance = entrance;
        request.loginWay = way;
        return entity(request, LoginByMoblieAuthTokenResponse.class);
    }

    /**
     * Registers a member with an email and a mobile auth token; an empty email is sent empty.
     */
    public static BusinessRequestEntity GenerateRegisterByMobileTokenRequestEntity(String email, String authToken) {
        RegisterByMobileAuthTokenRequest request = new RegisterByMobileAuthTokenRequest();
        request.email = email;
        request.authToken = authToken;
        return entity(request, RegisterByMobileAuthTokenResponse.class);
    }
}
