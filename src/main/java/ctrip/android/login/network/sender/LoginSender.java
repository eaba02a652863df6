/*
 * Wraps each login-related service call as a sender request: a method builds one or two
 * BusinessRequestEntity objects, hands them with a SenderCallBack to senderService, and returns
 * the SenderResultModel created under the method's own name. The callbacks copy response fields
 * into shared singletons such as LoginCacheBean, OtherThirdAccountCacheBean and the login session
 * store, or into a cache bean the caller passes in, then update the current user model and login
 * status. Several flows pair a login request with a user-summary request and pass the ticket from
 * the first response into the second request's body. Many successful logins end in
 * handleLoginSuccessResponse or a member-by-id task, and most flows log timing and error details
 * through LogUtil.logTrace. A static HTTP request class sends logout on its own path.
 */
package ctrip.android.login.network.sender;

import android.os.Handler;

import ctrip.android.basebusiness.sotp.Sender;
import ctrip.android.basebusiness.sotp.SenderCallBack;
import ctrip.android.basebusiness.sotp.SenderTask;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.bus.Bus;
import ctrip.android.common.sotp.LoadSender;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.LoginSharePrefs;
import ctrip.android.login.businessBean.KeyValueStringItemModel;
import ctrip.android.login.businessBean.LoginByDynamicPasswordResponse;
import ctrip.android.login.businessBean.LoginByMoblieAuthTokenResponse;
import ctrip.android.login.businessBean.OtherNonmemberLoginResponse;
import ctrip.android.login.businessBean.OtherUserInformationModel;
import ctrip.android.login.businessBean.OtherUserLoginResponse;
import ctrip.android.login.businessBean.OtherUserRegisterRequest;
import ctrip.android.login.businessBean.OtherUserRegisterResponse;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.ResetPasswordByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.SendDynamicPasswordResponse;
import ctrip.android.login.businessBean.SendVerifyCodeResponse;
import ctrip.android.login.businessBean.ThirdPartAuthenticateResponse;
import ctrip.android.login.businessBean.ThirdPartBindAndLoginResponse;
import ctrip.android.login.businessBean.ThirdPartLoginResponse;
import ctrip.android.login.businessBean.UserSummaryInfoModel;
import ctrip.android.login.businessBean.UserSummaryInfoRequest;
import ctrip.android.login.businessBean.UserSummaryInfoResponse;
import ctrip.android.login.businessBean.ValidateMobilePhoneResponse;
import ctrip.android.login.businessBean.cachebean.AuthTokenCacheBean;
import ctrip.android.login.businessBean.cachebean.DynamicPwdCacheBean;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.cachebean.LoginSessionCache;
import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.android.login.businessBean.cachebean.VerifyCodeCacheBean;
import ctrip.android.login.enums.LoginEntranceEnum;
import ctrip.android.login.enums.LoginTypeEnum;
import ctrip.android.login.enums.LoginWayEnum;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.enums.SceneType;
import ctrip.android.login.enums.ThirdPary_SourceType;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.provider.CTDeviceInfoProvider;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.login.provider.User;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the constructor is private, so instance methods run on
 * the object held in instance. Callbacks write the public hasRealName field and the loginStatus
 * field, and loginStatus gates sendCheckLoginStatusByTicket so that a ticket check started while
 * another is pending returns without sending.
 */
public class LoginSender extends Sender {
    /**
     * loginStatus value meaning no ticket check is pending, so a new check may start.
     */
    private static final int eLoginStatusChecked = 1;
    /**
     * loginStatus value set while a ticket check request is outstanding; both callbacks of that
     * check set it back to eLoginStatusChecked.
     */
    private static final int eLoginStatusChecking = 0;
    /**
     * Created lazily on the first getInstance call and reused by every later call.
     */
    private static LoginSender instance;
    /**
     * Starts at 1, the same value as eLoginStatusChecked, so the first ticket check is allowed
     * through.
     */
    private int loginStatus = 1;
    /**
     * Set by sendLogin from the hasRealName entry of the response's extend list; it keeps its last
     * value when a response lacks that entry, and is true before any login.
     */
    public boolean hasRealName = true;

    private LoginSender() {
    }

    /**
     * Creates the singleton on first use and explicitly sets its status to eLoginStatusChecked;
     * later calls return the same object without touching its state.
     */
    public static LoginSender getInstance() {
        if (instance == null) {
            instance = new LoginSender();
            instance.loginStatus = eLoginStatusChecked;
        }
        return instance;
    }


    /**
     * Sends the fast-registration request built from identifier; the callbacks store nothing and
     * only return true on success and false on failure, so the returned result model is the only
     * trace of the outcome.
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendFastRegist(String identifier) {
        SenderResultModel resultModel = createSenderResult("sendFastRegist");

        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateFastRegistRequestEntity(identifier);
        senderService(resultModel, new SenderCallBack() {
            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                return false;
            }

            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                return true;
            }
        }, requestEntity);
        return resultModel;
    }

    /**
     * 注册
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendRegist(String userAccount,
                                        String userPassword, String mobilephone,
                                        String email) {
        // Sends two requests in order: index 0 is a registration request whose body carries only
        // mobilephone and email, and index 1 is a member login built from userAccount and
        // userPassword with an empty verify code. The callbacks switch on index to tell the two
        // responses apart, so the order of requestEntity0 and requestEntity in the senderService
        // call must match the index checks.
        SenderResultModel resultModel = createSenderResult("sendRegist");

        BusinessRequestEntity requestEntity0 = BusinessRequestEntity.getInstance();
        final OtherUserRegisterRequest requestBody0 = new OtherUserRegisterRequest();
        requestEntity0.setRequestBean(requestBody0);
        requestEntity0.setResponseClass(OtherUserRegisterResponse.class);

        requestBody0.mobilephone = mobilephone;
        requestBody0.email = email;

        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateMemberLoginRequestEntity(userAccount, userPassword, "", LoginWidgetTypeEnum.NormalType);
        senderService(resultModel, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                // Registration results go to the shared LoginCacheBean before the result is
                // checked, so readers of that cache see the user id, code and message even when
                // the callback returns false.
                if (index == 0)   // 0：注册
                {
                    OtherUserRegisterResponse responseBody = (OtherUserRegisterResponse) responseEntity.getResponseBean();

                    LoginCacheBean cache = LoginCacheBean.getInstance();
                    cache.userRegisterUserID = responseBody.userID;
                    cache.result = responseBody.result;
                    cache.regMsgString = responseBody.resultMessage;

                    // Any non-zero result ends here with false, before any session flag or
                    // credential is stored; only result 0 turns on auto-login and saves the
                    // account.
                    if (responseBody.result != 0) {
                        return false;
                    }
                    // These flags enable auto-login and saving of both the user id and the
                    // password; the account name is stored under USER_ID and USER_ACCOUNT_NAME
                    // alike.
                    LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
                    LoginManager.updateLoginSession("IS_SAVE_USER_PWD", "T");
                    LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");
                    LoginManager.updateLoginSession("USER_ID", userAccount);
                    LoginManager.updateLoginSession("USER_ACCOUNT_NAME", userAccount);
                    // The password is stored only in its encrypted form; if EncryptUtil.encrypt
                    // throws, USER_PWD keeps its previous value and the rest of the registration
                    // handling, including the status update, still runs.
                    try {
                        String desStr = EncryptUtil.encrypt(userPassword);
                        LoginManager.updateLoginSession("USER_PWD", desStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // 登录状态更新(自动登录)
                    CtripLoginManager.updateLoginStatus(1);

                } else {
                    // Index 1 is the login response; the session cache is cleared before the user
                    // model is replaced, so values from the previous session do not carry over.
                    OtherUserLoginResponse responseBody = (OtherUserLoginResponse) responseEntity.getResponseBean();

                    initDataWithLoginSuccess();
                    final LoginCacheBean cache = LoginCacheBean.getInstance();
                    OtherUserInformationModel userInfoModel = responseBody.userModel;
                    // Without a user model the login status and model are left untouched, but the
                    // password policy is still copied below.
                    if (userInfoModel != null) {
                        // 修改用户信息Model
                        CtripLoginManager.updateUserModel(transUserInfoModelToViewModel(userInfoModel));
                        LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
                        CtripLoginManager.updateLoginStatus(1); // 登录状态更新(自动登录)
                    }

                    // 登录缓存类
                    cache.passwordPolicyModel = responseBody.passwordPolicyModel;

                }
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                if (index == 0) {
                    // Only index 0 records anything on failure, and only when a response body was
                    // parsed; a failure of the login request at index 1 leaves LoginCacheBean
                    // unchanged.
                    OtherUserRegisterResponse responseBody = (OtherUserRegisterResponse) responseEntity.getResponseBean();
                    if (responseBody != null) {
                        LoginCacheBean cache = LoginCacheBean.getInstance();
                        cache.result = responseBody.result;
                        cache.regMsgString = responseBody.resultMessage;
                    }

                }
                return false;
            }
        }, requestEntity0, requestEntity);
        return resultModel;
    }

    /**
     * 游客登录接口
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendNotMemberLogin() {

        // Captured before sending so the callbacks can report elapsed time in seconds; for
        // example, a start at 10000 ms and a callback at 11250 ms logs elapsedTime 1.25.
        final long startTime = System.currentTimeMillis();

        final SenderResultModel resultModel = createSenderResult("sendNotMemberLogin");
        // A single guest-login request with no credentials; the callback index is therefore always
        // 0.
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateNoMemberLoginRequestEntity();
        senderService(resultModel, new SenderCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final long endTime = System.currentTimeMillis();
                Map monitorData = new HashMap();

                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                final BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];

                OtherNonmemberLoginResponse responseBody = (OtherNonmemberLoginResponse) responseEntity.getResponseBean();
                // A guest login that returns a user id different from the stored one, compared
                // ignoring case, wipes the session cache and marks address and person data as
                // updated through the bus; a matching id skips this reset.
                if (!(User.getUserID().equalsIgnoreCase(responseBody.userID))) {
                    LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).clear();
                    //地址清数据
                    Bus.callData(null, "personinfo/address_loading_state",
                            OperateStateEnum.Update.name(), DownloaderStateEnum.isLoadingSuccess.name());
                    Bus.callData(null, "personinfo/person_loading_state",
                            OperateStateEnum.Update.name(), DownloaderStateEnum.isLoadingSuccess.name());
                }
                // The existing user model is modified in place with the guest ticket and user id
                // and then written back, so its other fields from the previous model are kept.
                LoginUserInfoViewModel userModel = CtripLoginManager.getUserModel();
                userModel.authentication = responseBody.authentication;
                userModel.userID = responseBody.userID;
                // The ticket is stored after the reset above, so that clear cannot remove it.
                LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put("auth_ticket", userModel.authentication);
                CtripLoginManager.updateUserModel(userModel);

                LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
                CtripLoginManager.updateLoginStatus(2); // 登录状态更新(非会员登录)
                // The guest ticket is also set as the login cookie, with the true flag.
                CtripLoginManager.setLoginSuccessCookie(userModel.authentication, true);

                // log
                monitorData.put("token", resultModel.getToken());
                // The trace records the result model's token, the service code of the request at
                // this index, whether it used a short connection, elapsed seconds and network
                // state; the other traces in this class use the same field set.
                monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                monitorData.put("result", "SuccessCallBack");
                monitorData.put("resultMsg", "");
                monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                LogUtil.logTrace("o_sender_nomemberlogin_success", monitorData);

                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];

                // A failed guest login sets the login status to 0 before anything is logged.
                CtripLoginManager.updateLoginStatus(0);

                BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];
                final long endTime = System.currentTimeMillis();

                Map monitorData = new HashMap();
                monitorData.put("token", resultModel.getToken());
                monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                // The transport error code is embedded in the result string; an error code of 7,
                // for instance, gives FailedCallBack:errCode=7.
                monitorData.put("result", "FailedCallBack:errCode=" + responseEntity.getErrorCode());
                monitorData.put("resultMsg", responseEntity.getErrorInfo());
                monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                LogUtil.logTrace("o_sender_nomemberlogin_failed", monitorData);

                return false;
            }
        }, requestEntity);
        return resultModel;
    }

    /**
     * 登录接口
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendLogin(String userAccount, String userPassword, String verifyCode, LoginWidgetTypeEnum logWidgetTypeEnum, boolean needSecure) {

        final long startTime = System.currentTimeMillis();

        final SenderResultModel resultModel = createSenderResult("sendLogin");
        // The request is built from account, password, verify code and widget type; needSecure is
        // not part of the request and only chooses the post-login path in the success callback.
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder
                .GenerateMemberLoginRequestEntity(userAccount, userPassword, verifyCode, logWidgetTypeEnum);
        senderService(resultModel, new SenderCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                // The local ticket time is stamped at the start of every successful callback,
                // before the response is inspected.
                LoadSender.setLocalTicketTime(CtripTime.getCurrentCalendar());
                final long endTime = System.currentTimeMillis();

                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                final BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];
                boolean bOtherUserLogin = responseEntity.getResponseBean() instanceof OtherUserLoginResponse;

                OtherUserLoginResponse responseBody = (OtherUserLoginResponse) responseEntity.getResponseBean();

                LoginCacheBean cache = LoginCacheBean.getInstance();

                OtherUserInformationModel userInfoModel = responseBody.userModel;

                // Scans every extend entry: hasRealName becomes true only for a value equal to
                // True in any letter case, so true counts while 1 or yes sets it false, and with
                // several matching keys the last one wins.
                for (KeyValueStringItemModel item : responseBody.extend) {
                    if ("hasRealName".equalsIgnoreCase(item.key)) {
                        hasRealName = "True".equalsIgnoreCase(item.value);
                    }
                }

                // IS_OVERSEAS is written on every success, T only for the overseas widget type, so
                // a normal login after an overseas one resets it to F.
                CtripLoginManager.updateLoginSession("IS_OVERSEAS", logWidgetTypeEnum == LoginWidgetTypeEnum.OverseasLogin ? "T" : "F");

                // With no user model nothing beyond the flags above is stored and only the trace
                // runs.
                if (userInfoModel != null) {
                    // The ticket is put into LoginSessionCache first; handleLoginSuccessResponse,
                    // taken on the non-secure path, clears that cache as its first step.
                    LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put("auth_ticket", userInfoModel.authentication);

                    // With needSecure the converted model goes to a member-by-id task for the
                    // normal-login scene instead of finishing here; otherwise
                    // handleLoginSuccessResponse saves, broadcasts and caches the model directly.
                    if (needSecure) {
                        LoginMemberByIdSender.getLoginMemberByIdTask(SceneType.NORMAL_LOGIN, transUserInfoModelToViewModel(userInfoModel), logWidgetTypeEnum);
                    } else {
                        // 只传userModel
                        handleLoginSuccessResponse(
                                transUserInfoModelToViewModel(userInfoModel),
                                true,
                                logWidgetTypeEnum,
                                true);
                    }
                }

                // log
                Map monitorData = new HashMap();
                monitorData.put("token", resultModel.getToken());
                monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                monitorData.put("result", "SuccessCallBack");
                monitorData.put("resultMsg", "");
                monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                LogUtil.logTrace("o_sender_memberlogin_success", monitorData);

                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                // The login status is reset to 0 on every failure, before the response is
                // examined.
                CtripLoginManager.updateLoginStatus(0);
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];

                LoginCacheBean cache = LoginCacheBean.getInstance();

                // Business code and message are copied only when the body parsed as
                // OtherUserLoginResponse; otherwise the cache keeps whatever earlier calls left
                // there.
                if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
                    OtherUserLoginResponse responseBean = (OtherUserLoginResponse) responseEntity.getResponseBean();
                    cache.errorCode = responseBean.result;
                    cache.regMsgString = responseBean.resultMessage;
                }

                // The logged message and code prefer business values and fall back to transport
                // ones: an empty regMsgString uses getErrorInfo, and an errorCode of 0 uses
                // getErrorCode, so business code 0 with transport code 5 logs errCode=5.
                String resultMsg = cache.regMsgString;
                if (StringUtil.emptyOrNull(cache.regMsgString)) resultMsg = responseEntity.getErrorInfo();
                int errCode = cache.errorCode;
                if (cache.errorCode == 0) errCode = responseEntity.getErrorCode();

                final long endTime = System.currentTimeMillis();
                Map monitorData = new HashMap();
                monitorData.put("token", resultModel.getToken());
                monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                monitorData.put("result", "FailedCallback:errCode=" + errCode);
                monitorData.put("resultMsg", resultMsg);
                monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                LogUtil.logTrace("o_sender_memberlogin_failed", monitorData);

                return false;
            }
        }, requestEntity);
        return resultModel;
    }

    /**
     * 把服务返回的用户信息转换为视图层的用户信息Model
     */
    public static LoginUserInfoViewModel transUserInfoModelToViewModel(CtripBusinessBean userInfoModel) {
        // Copies the same seventeen profile fields from either an OtherUserInformationModel or a
        // UserSummaryInfoModel, mapping nickname to nickName. Any other type, and null, fails both
        // instanceof checks and yields a freshly constructed view model with nothing copied, so
        // callers never get null back.
        LoginUserInfoViewModel userinfoMode = new LoginUserInfoViewModel();
        if (userInfoModel instanceof OtherUserInformationModel) {
            OtherUserInformationModel _userInfoModel = (OtherUserInformationModel) userInfoModel;

            if (userInfoModel != null) {
                userinfoMode.address = _userInfoModel.address;
                userinfoMode.authentication = _userInfoModel.authentication;
                userinfoMode.bindedMobilePhone = _userInfoModel.bindedMobilePhone;
                userinfoMode.birthday = _userInfoModel.birthday;
                userinfoMode.email = _userInfoModel.email;
                userinfoMode.experience = _userInfoModel.experience;
                userinfoMode.gender = _userInfoModel.gender;
                userinfoMode.mobilephone = _userInfoModel.mobilephone;
                userinfoMode.postCode = _userInfoModel.postCode;
                userinfoMode.signUpdate = _userInfoModel.signUpdate;
                userinfoMode.telephone = _userInfoModel.telephone;
                userinfoMode.userName = _userInfoModel.userName;
                userinfoMode.vipGrade = _userInfoModel.vipGrade;
                userinfoMode.userID = _userInfoModel.userID;
                userinfoMode.vipGradeRemark = _userInfoModel.vipGradeRemark;
                userinfoMode.userIconList = _userInfoModel.userIconList;
                userinfoMode.nickName = _userInfoModel.nickname;
            }

        } else if (userInfoModel instanceof UserSummaryInfoModel) {
            UserSummaryInfoModel _userInfoModel = (UserSummaryInfoModel) userInfoModel;

            if (userInfoModel != null) {
                userinfoMode.address = _userInfoModel.address;
                userinfoMode.authentication = _userInfoModel.authentication;
                userinfoMode.bindedMobilePhone = _userInfoModel.bindedMobilePhone;
                userinfoMode.birthday = _userInfoModel.birthday;
                userinfoMode.email = _userInfoModel.email;
                userinfoMode.experience = _userInfoModel.experience;
                userinfoMode.gender = _userInfoModel.gender;
                userinfoMode.mobilephone = _userInfoModel.mobilephone;
                userinfoMode.postCode = _userInfoModel.postCode;
                userinfoMode.signUpdate = _userInfoModel.signUpdate;
                userinfoMode.telephone = _userInfoModel.telephone;
                userinfoMode.userName = _userInfoModel.userName;
                userinfoMode.vipGrade = _userInfoModel.vipGrade;
                userinfoMode.userID = _userInfoModel.userID;
                userinfoMode.vipGradeRemark = _userInfoModel.vipGradeRemark;
                userinfoMode.userIconList = _userInfoModel.userIconList;
                userinfoMode.nickName = _userInfoModel.nickname;
            }

        }
        return userinfoMode;
    }

    /**
     * Clears the whole LoginSessionCache of the application; login success paths call it before
     * saving a new login.
     */
    private void initDataWithLoginSuccess() {
        LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).clear();
    }


    /**
     * 动态密码接口
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendGetDynamicPassword(String mobilePhone,
                                                    final DynamicPwdCacheBean cacheBean) {
        // Results go into the caller's cacheBean rather than a singleton, so the caller must keep
        // that object to read the send counts and message afterwards.
        SenderResultModel resultModel = createSenderResult("sendGetDynamicPassword");
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateGetDynamicPasswordRequestEntity(mobilePhone);
        senderService(resultModel, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                SendDynamicPasswordResponse responseBody = (SendDynamicPasswordResponse) responseEntity.getResponseBean();

                // Both the maximum and the remaining send counts are taken from the response, and
                // only a successful call refreshes them.
                cacheBean.iMaxSendTimes = responseBody.maxSendTimes;
                cacheBean.iLeftSendTimes = responseBody.leftSendTimes;
                cacheBean.result = responseBody.result;
                cacheBean.resultMessage = responseBody.resultMessage;

                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                SendDynamicPasswordResponse responseBody = (SendDynamicPasswordResponse) responseEntity.getResponseBean();

                // On failure only result and message change, and only when a body was parsed; the
                // send counts keep their previous values.
                if (responseBody != null) {
                    cacheBean.result = responseBody.result;
                    cacheBean.resultMessage = responseBody.resultMessage;
                }

                return false;
            }
        }, requestEntity);
        return resultModel;
    }

    /**
     * 手机动态密码登录接口
     * 动态密码接口获取成功以后，调用手机动态密码登录的接口
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendDynamicPwdLogin(String mobilePhone,
                                                 String ext, LoginEntranceEnum LoginEntranceEnum) {
        // Runs the dynamic-password login first and a user-summary request second; the summary
        // body starts without an auth token and receives the ticket from the first response in the
        // success callback.
        final long startTime = System.currentTimeMillis();
        final SenderResultModel resultModel = createSenderResult("sendDynamicPwdLogin");
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateDynamicPwdLoginRequestEntity(mobilePhone, ext, LoginEntranceEnum);

        // requestBody0 is final so the anonymous callback can fill in its authToken after the
        // entity has been built.
        BusinessRequestEntity requestEntity0 = BusinessRequestEntity.getInstance();
        final UserSummaryInfoRequest requestBody0 = new UserSummaryInfoRequest();
        requestEntity0.setRequestBean(requestBody0);
        requestEntity0.setResponseClass(UserSummaryInfoResponse.class);
        senderService(resultModel, new SenderCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final long endTime = System.currentTimeMillis();

                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];

                // The response type, not the index, tells which of the two requests this callback
                // belongs to.
                if (responseEntity.getResponseBean() instanceof LoginByDynamicPasswordResponse) {
                    LoginByDynamicPasswordResponse responseBody = (LoginByDynamicPasswordResponse) responseEntity.getResponseBean();
                    LoginCacheBean.getInstance().result = responseBody.result;
                    LoginCacheBean.getInstance().regMsgString = responseBody.resultMessage;

                    // The ticket is saved as the session auth_ticket and also copied into the
                    // summary request's body.
                    LoginManager.updateLoginSession("auth_ticket", responseBody.ticket);
                    requestBody0.authToken = responseBody.ticket;
                }
                // Only the summary response logs success and completes the login; a missing user
                // model ends the flow without saving a login.
                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                    // log
                    Map monitorData = new HashMap();
                    monitorData.put("token", resultModel.getToken());
                    // serviceCode here comes from the dynamic-password request captured from the
                    // enclosing method, not from the request at this index.
                    monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    monitorData.put("result", "SuccessCallBack");
                    monitorData.put("resultMsg", "");
                    monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                    monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_DynamicPwdLogin_success", monitorData);

                    UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                    UserSummaryInfoModel userInfoModel = response.userModel;

                    // 只传userModel
                    if (userInfoModel != null) {
                        handleLoginSuccessResponse(
                                transUserInfoModelToViewModel(userInfoModel),
                                true,
                                LoginWidgetTypeEnum.NormalType,
                                true);
                    }
                }

                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                // The status reset and fallback rules match sendLogin's failure path, except that
                // the business code is taken from cache.result rather than cache.errorCode.
                final long endTime = System.currentTimeMillis();
                CtripLoginManager.updateLoginStatus(0);
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                LoginCacheBean cache = LoginCacheBean.getInstance();

                // Either response type may supply the business result; when neither parsed,
                // cache.result and regMsgString keep their earlier values.
                if (responseEntity.getResponseBean() instanceof LoginByDynamicPasswordResponse) {
                    LoginByDynamicPasswordResponse responseBody = (LoginByDynamicPasswordResponse) responseEntity.getResponseBean();
                    cache.result = responseBody.result;
                    cache.regMsgString = responseBody.resultMessage;
                }

                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                    UserSummaryInfoResponse response = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                    cache.result = response.result;
                    cache.regMsgString = response.resultMessage;
                }

                String resultMsg = cache.regMsgString;
                if (StringUtil.emptyOrNull(cache.regMsgString)) resultMsg = responseEntity.getErrorInfo();
                int errCode = cache.result;
                if (cache.result == 0) errCode = responseEntity.getErrorCode();

                Map monitorData = new HashMap();
                monitorData.put("token", resultModel.getToken());
                monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                monitorData.put("result", "FailedCallback:errCode=" + errCode);
                monitorData.put("resultMsg", resultMsg);
                monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                LogUtil.logTrace("o_sender_DynamicPwdLogin_failed", monitorData);

                return false;
            }
        }, requestEntity, requestEntity0);
        return resultModel;
    }

    /**
     * 手机验证码  获取接口
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendGetVerifyCode(String mobileNo, int optType,
                                               String policyCode, boolean needVoice,
                                               final VerifyCodeCacheBean cacheBean) {
        // optType, policyCode and needVoice are passed straight to the request builder; the
        // response's send limits and result land in the caller's cacheBean.
        SenderResultModel resultModel = createSenderResult("sendGetVerifyCode");
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateGetVerifyCodeRequestEntity(mobileNo, optType, policyCode, needVoice);
        senderService(resultModel, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                SendVerifyCodeResponse responseBody = (SendVerifyCodeResponse) responseEntity.getResponseBean();

                cacheBean.iMaxSendTimes = responseBody.maxSendTimes;
                cacheBean.iLeftSendTimes = responseBody.leftSendTimes;
                cacheBean.result = responseBody.result;
                cacheBean.resultMessage = responseBody.resultMessage;

                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                // Failure leaves the send counts untouched and updates result and message only
                // when a body exists.
                SendVerifyCodeResponse responseBody = (SendVerifyCodeResponse) responseEntity.getResponseBean();

                if (responseBody != null) {
                    cacheBean.result = responseBody.result;
                    cacheBean.resultMessage = responseBody.resultMessage;
                }

                return false;
            }
        }, requestEntity);
        return resultModel;
    }

    /**
     * 手机验证码检查接口/手机验证码登录
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendCheckVerifyCode(String mobileNo, String code,
                                                 int optType, String policyCode,
                                                 final VerifyCodeCacheBean cacheBean) {
        // Sent over a short connection; success copies the verification token, uID and expiration
        // time together with the send counts into cacheBean.
        SenderResultModel resultModel = createSenderResult("sendCheckVerifyCode");
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateCheckVerifyCodeRequestEntity(mobileNo, code, optType, policyCode);
        requestEntity.setShortConn(true);
        senderService(resultModel, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                ValidateMobilePhoneResponse responseBody = (ValidateMobilePhoneResponse) responseEntity.getResponseBean();

                // A missing body is tolerated here and leaves cacheBean as it was, while the
                // callback still returns true.
                if (responseBody != null) {
                    cacheBean.iMaxSendTimes = responseBody.maxSendTimes;
                    cacheBean.iLeftSendTimes = responseBody.leftSendTimes;
                    cacheBean.uID = responseBody.uID;
                    cacheBean.expirationTime = responseBody.expirationTime;
                    cacheBean.token = responseBody.token;
                    cacheBean.result = responseBody.result;
                    cacheBean.resultMessage = responseBody.resultMessage;
                }
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                ValidateMobilePhoneResponse responseBody = (ValidateMobilePhoneResponse) responseEntity.getResponseBean();

                if (responseBody != null) {
                    cacheBean.result = responseBody.result;
                    cacheBean.resultMessage = responseBody.resultMessage;
                }

                return false;
            }
        }, requestEntity);
        return resultModel;
    }

    /**
     * 重置密码接口
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendResetPwdByAuthToken(String authToken,
                                                     String newPassword, final AuthTokenCacheBean cacheBean) {
        // Only result and resultMessage are recorded; on failure they change only when a body was
        // parsed.
        SenderResultModel resultModel = createSenderResult("sendResetPwdByAuthToken");
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateResetPwdByAuthTokenRequestEntity(authToken, newPassword);
        senderService(resultModel, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                ResetPasswordByMobileAuthTokenResponse responseBody = (ResetPasswordByMobileAuthTokenResponse) responseEntity.getResponseBean();

                cacheBean.result = responseBody.result;
                cacheBean.resultMessage = responseBody.resultMessage;

                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                ResetPasswordByMobileAuthTokenResponse responseBody = (ResetPasswordByMobileAuthTokenResponse) responseEntity.getResponseBean();

                if (responseBody != null) {
                    cacheBean.result = responseBody.result;
                    cacheBean.resultMessage = responseBody.resultMessage;
                }

                return false;
            }
        }, requestEntity);
        return resultModel;
    }

    /**
     * 检测第三方登录账号的绑定状态V2
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendCheckThirdAccountStatusV2(ThirdPary_SourceType source,
                                                           String accessToken) {
        // Short-connection check of a third-party access token; results go to the
        // OtherThirdAccountCacheBean singleton, overwriting the previous check's values.
        final SenderResultModel resultModel = createSenderResult("sendCheckThirdAccountStatusV2");
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateThirdPartAuthenticateRequestEntity(source, accessToken);
        requestEntity.setShortConn(true);
        senderService(resultModel, new SenderCallBack() {

            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                ThirdPartAuthenticateResponse responseBody = (ThirdPartAuthenticateResponse) responseEntity.getResponseBean();

                OtherThirdAccountCacheBean cacheBean = OtherThirdAccountCacheBean.getInstance();
                cacheBean.uid = responseBody.uID;
                // On success result is derived from uID, not from the response's result field: an
                // empty or null uID gives result 1, any other uID gives 0.
                if (StringUtil.emptyOrNull(responseBody.uID)) {
                    cacheBean.result = 1;
                } else {
                    cacheBean.result = 0;
                }
                cacheBean.accessToken = responseBody.accessToken;
                cacheBean.openID = responseBody.openID;
                cacheBean.bindMail = responseBody.bindedEmail;
                cacheBean.bindMobileNum = responseBody.bindedMobilePhone;
                cacheBean.resultMessage = responseBody.resultMessage;
                // Only an entry keyed exactly Mobile, case-sensitive, fills trdPartyMobileNum;
                // with several such entries the last wins, and with none the previous value stays.
                for (KeyValueStringItemModel item : responseBody.extension) {
                    if (item.key.equals("Mobile")) {
                        cacheBean.trdPartyMobileNum = item.value;
                    }
                }


                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                ThirdPartAuthenticateResponse responseBody = (ThirdPartAuthenticateResponse) responseEntity.getResponseBean();

                OtherThirdAccountCacheBean cacheBean = OtherThirdAccountCacheBean.getInstance();
                // On failure result comes from the response itself rather than from uID, and
                // trdPartyMobileNum is not touched.
                if (responseBody != null) {
                    cacheBean.uid = responseBody.uID;
                    cacheBean.result = responseBody.result;
                    cacheBean.accessToken = responseBody.accessToken;
                    cacheBean.openID = responseBody.openID;
                    cacheBean.bindMail = responseBody.bindedEmail;
                    cacheBean.bindMobileNum = responseBody.bindedMobilePhone;
                    cacheBean.resultMessage = responseBody.resultMessage;
                }
                return false;
            }
        }, requestEntity);
        return resultModel;
    }

    /**
     * 第三方账号自动绑定登录
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendAutoBindThirdPartyLogin(String accessToken,
                                                         ThirdPary_SourceType source,
                                                         LoginEntranceEnum eLoginEntranceEnum,
                                                         LoginWayEnum eLoginWayEnum) {
        // Third-party login at index 0 followed by a user-summary request that receives the
        // returned ticket as its authToken; the logged time runs from this start to the summary
        // callback.
        final long startTime = System.currentTimeMillis();
        final SenderResultModel resultModel = createSenderResult("sendAutoBindThirdPartyLogin");
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateAutoThirdPartLoginRequestEntity(accessToken, source, eLoginEntranceEnum, eLoginWayEnum);
        BusinessRequestEntity requestEntity0 = BusinessRequestEntity.getInstance();
        final UserSummaryInfoRequest requestBody0 = new UserSummaryInfoRequest();
        requestEntity0.setRequestBean(requestBody0);
        requestEntity0.setResponseClass(UserSummaryInfoResponse.class);


        senderService(resultModel, new SenderCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                final BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];

                if (responseEntity.getResponseBean() instanceof ThirdPartLoginResponse) {
                    ThirdPartLoginResponse responseBody = (ThirdPartLoginResponse) responseEntity.getResponseBean();
                    LoginCacheBean.getInstance().result = responseBody.result;
                    LoginCacheBean.getInstance().regMsgString = responseBody.resultMessage;

                    LoginManager.updateLoginSession("auth_ticket", responseBody.ticket);
                    requestBody0.authToken = responseBody.ticket;
                }
                // Only the summary response logs success and continues the login; the trace also
                // records the wake-up flag read from the login manager.
                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                    final long endTime = System.currentTimeMillis();

                    Map monitorData = new HashMap();
                    monitorData.put("token", resultModel.getToken());
                    monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    monitorData.put("result", "SuccessCallBack");
                    monitorData.put("resultMsg", "");
                    monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                    monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    boolean isWechatWakeUp = CtripLoginManager.isWechatWakeUp();
                    monitorData.put("isWechatWakeUp", isWechatWakeUp);

                    LogUtil.logTrace("o_sender_TrdAutoBindlogin_success", monitorData);

                    UserSummaryInfoResponse responseBody = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                    UserSummaryInfoModel userInfoModel = responseBody.userModel;
                    // The summary ticket goes into LoginSessionCache and a member-by-id task for
                    // the third-party scene finishes the login; clearLoginSession then runs even
                    // when no user model came back.
                    if (userInfoModel != null) {
                        LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put("auth_ticket", userInfoModel.authentication);
                        LoginMemberByIdSender.getLoginMemberByIdTask(SceneType.THIRD_PART, transUserInfoModelToViewModel(userInfoModel), LoginWidgetTypeEnum.NormalType);
                    }
                    LoginManager.clearLoginSession();
                }

                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                final BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];
                // The login status is reset to 0 first, then the same business-then-transport
                // fallback as the other login failures is applied, using errorCode.
                CtripLoginManager.updateLoginStatus(0);

                LoginCacheBean cache = LoginCacheBean.getInstance();
                if (responseEntity.getResponseBean() instanceof ThirdPartLoginResponse) {
                    ThirdPartLoginResponse responseBean = (ThirdPartLoginResponse) responseEntity.getResponseBean();
                    cache.errorCode = responseBean.result;
                    cache.regMsgString = responseBean.resultMessage;
                }
                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                    UserSummaryInfoResponse responseBean = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                    cache.errorCode = responseBean.result;
                    cache.regMsgString = responseBean.resultMessage;
                }

                String resultMsg = cache.regMsgString;
                if (StringUtil.emptyOrNull(cache.regMsgString)) resultMsg = responseEntity.getErrorInfo();
                int errCode = cache.errorCode;
                if (cache.errorCode == 0) errCode = responseEntity.getErrorCode();

                final long endTime = System.currentTimeMillis();
                Map monitorData = new HashMap();
                monitorData.put("token", resultModel.getToken());
                monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                monitorData.put("result", "FailedCallBack:errCode=" + errCode);
                monitorData.put("resultMsg", resultMsg);
                monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                boolean isWechatWakeUp = CtripLoginManager.isWechatWakeUp();
                monitorData.put("isWechatWakeUp", isWechatWakeUp);

                LogUtil.logTrace("o_sender_TrdAutoBindlogin_failed", monitorData);

                return false;
            }
        }, requestEntity, requestEntity0);
        return resultModel;
    }

    /**
     * 第三方登录账号绑定到会员账号的接口
     */
    @SuppressWarnings("unused")
    public SenderResultModel sendBindCtripAccountThirdPartyLogin(String strUserName,
                                                                 String strPassword, String strVerifyCode,
                                                                 ThirdPary_SourceType source,
                                                                 LoginEntranceEnum eLoginEntranceEnum,
                                                                 LoginWayEnum eLoginWayEnum) {
        final long startTime = System.currentTimeMillis();
        final SenderResultModel resultModel = createSenderResult("sendBindCtripAccountThirdPartyLogin");
        // Binds the third-party identity to an existing account with user name, password and
        // verify code, then fetches the user summary with the ticket the bind returns.
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateThirdPartBindRequestEntity(strUserName, strPassword, strVerifyCode, source, eLoginEntranceEnum, eLoginWayEnum);

        BusinessRequestEntity requestEntity0 = BusinessRequestEntity.getInstance();
        final UserSummaryInfoRequest requestBody0 = new UserSummaryInfoRequest();
        requestEntity0.setRequestBean(requestBody0);
        requestEntity0.setResponseClass(UserSummaryInfoResponse.class);
        senderService(resultModel, new SenderCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                final BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];

                if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
                    ThirdPartBindAndLoginResponse responseBody = (ThirdPartBindAndLoginResponse) responseEntity.getResponseBean();
                    LoginCacheBean.getInstance().result = responseBody.result;
                    LoginCacheBean.getInstance().regMsgString = responseBody.resultMessage;

                    LoginManager.updateLoginSession("auth_ticket", responseBody.ticket);
                    requestBody0.authToken = responseBody.ticket;
                }

                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                    // 获取UserInfo的response
                    UserSummaryInfoResponse responseBody = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                    UserSummaryInfoModel userInfoModel = responseBody.userModel;
                    // With a user model, the third-party success flag is set and the login is
                    // saved and cached at once, before the trace is logged.
                    if (userInfoModel != null) {
                        CtripLoginManager.setThirdLoginSuccess(true);
                        handleLoginSuccessResponse(transUserInfoModelToViewModel(userInfoModel), true, LoginWidgetTypeEnum.NormalType, true);
                    }
                    final long endTime = System.currentTimeMillis();
                    Map monitorData = new HashMap();
                    monitorData.put("token", resultModel.getToken());
                    monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    monitorData.put("result", "SuccessCallBack");
                    monitorData.put("resultMsg", "");
                    monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                    monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    boolean isWechatWakeUp = CtripLoginManager.isWechatWakeUp();
                    monitorData.put("isWechatWakeUp", isWechatWakeUp);
                    LogUtil.logTrace(
                            "o_sender_TrdBindCtriplogin_success",
                            monitorData
                    );
                    // After the trace the same model is also handed to the member-by-id task for
                    // the third-party scene, and the login session is cleared whether or not a
                    // model came back.
                    if (userInfoModel != null) {
                        LoginSessionCache.getInstance(FoundationContextHolder.getApplication()).put("auth_ticket", userInfoModel.authentication);
                        LoginMemberByIdSender.getLoginMemberByIdTask(SceneType.THIRD_PART, transUserInfoModelToViewModel(userInfoModel), LoginWidgetTypeEnum.NormalType);
                    }
                    LoginManager.clearLoginSession();
                }
                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                // Mirrors the auto-bind failure path: status 0, business code and message from
                // whichever response parsed, then transport fallbacks for the trace.
                final long endTime = System.currentTimeMillis();
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                final BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];
                CtripLoginManager.updateLoginStatus(0);

                LoginCacheBean cache = LoginCacheBean.getInstance();
                if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
                    ThirdPartBindAndLoginResponse responseBean = (ThirdPartBindAndLoginResponse) responseEntity.getResponseBean();
                    cache.errorCode = responseBean.result;
                    cache.regMsgString = responseBean.resultMessage;
                }
                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                    UserSummaryInfoResponse responseBean = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                    cache.errorCode = responseBean.result;
                    cache.regMsgString = responseBean.resultMessage;
                }

                String resultMsg = cache.regMsgString;
                if (StringUtil.emptyOrNull(cache.regMsgString)) resultMsg = responseEntity.getErrorInfo();
                int errCode = cache.errorCode;
                if (cache.errorCode == 0) errCode = responseEntity.getErrorCode();

                Map monitorData = new HashMap();
                monitorData.put("token", resultModel.getToken());
                monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                monitorData.put("result", "FailedCallBack:errCode=" + errCode);
                monitorData.put("resultMsg", resultMsg);
                monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                boolean isWechatWakeUp = CtripLoginManager.isWechatWakeUp();
                monitorData.put("isWechatWakeUp", isWechatWakeUp);
                LogUtil.logTrace(
                        "o_sender_TrdBindCtriplogin_failed",
                        monitorData
                );
                return false;
            }
        }, requestEntity, requestEntity0);
        return resultModel;
    }


    /**
     * 恢复本地登录数据 (该方法为同步方法)
     * 返回：是否恢复了带登录票据的用户信息
     */
    @SuppressWarnings("unused")
    public static boolean restoreLoginStatus(Handler handler) {
        // Reads the encoded user model from shared preferences and decodes it on the calling
        // thread; no network request is made.
        String modelKey = LoginSharePrefs.getInstance(FoundationContextHolder.getApplication()).getSessionValueForUserModel();
        LoginUtil lu = LoginUtil.getInstance();
        LoginUserInfoViewModel userInfo = LoginUtil.DecodeUserModel(modelKey);
        // No model or no authentication means nothing is restored: the handler gets messages 4 and
        // 256 and the method returns false. A restored model sends only message 4.
        if (userInfo == null || StringUtil.emptyOrNull(userInfo.authentication)) {
            if (handler != null) {
                handler.sendEmptyMessage(4);
                handler.sendEmptyMessage(256);
            }
            return false;
        } else {
            // The ticket status flag is set true before saveLoginStatus runs its notifications.
            LoginUtil.getInstance().setLoginTicketStatus(true);
            getInstance().saveLoginStatus(userInfo);
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
            return true;
        }
    }

    /**
     * 登录状态数据保存与通知
     */
    public static void saveLoginStatus(LoginUserInfoViewModel loginInfo) {
        // A null model skips the session and status updates, but the bus call and the global
        // success notification below still fire.
        if ( loginInfo != null) {
            // Order: auto-login flag, user model, session ticket taken from the model's
            // authentication, then status 1.
            LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
            // 修改用户信息Model
            CtripLoginManager.updateUserModel(loginInfo);
            LoginManager.updateLoginSession("auth_ticket", loginInfo.authentication);
            // 登录状态更新(自动登录)
            CtripLoginManager.updateLoginStatus(1);
        }

        //IM登陆回调
        Bus.callData(null, "chat/imLogin");

        // Posted on every call, including a null model.
        LoginUtil.postNotification("GLOABLE_LOGIN_SUCCESS_NOTIFICATION");
    }

    /**
     * 登录成功以后的处理儿点数据通知等
     */
    public void handleLoginSuccessResponse(LoginUserInfoViewModel userInfoModel,
                                           boolean bCacheUserModel,
                                           LoginWidgetTypeEnum widgetType,
                                           boolean bNotifyUIFreshData) {
        // 清理相关的缓存数据
        initDataWithLoginSuccess();
        // 登录后数据通知
        saveLoginStatus(userInfoModel);
        // handleLoginSuccessResponse clears LoginSessionCache, saves and broadcasts the login, and
        // then, when bCacheUserModel is true, stores the encoded model under
        // OPTION_USERMODEL_CACHE; any entries written to LoginSessionCache before the call are
        // dropped by the clear.
        if (bCacheUserModel) {
            LoginUtil utilEncoder = LoginUtil.getInstance();
            String strEncodeUserModel = utilEncoder.EncodeUserModel(userInfoModel);
            LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", strEncodeUserModel);
        }
    }


    /**
     * Turns each key of the device info JSON into a key/value item, skipping keys whose value
     * getString cannot read, and appends an OpenID item from the third-account cache last; an
     * empty JSON yields a one-item list.
     */
    private ArrayList<KeyValueStringItemModel> getContextInfo() {
        ArrayList<KeyValueStringItemModel> list = new ArrayList<>();

        JSONObject infoJson = CTDeviceInfoProvider.getDeviceInfo();
        Iterator iterator = infoJson.keys();
        while (iterator.hasNext()) {
            try {
                KeyValueStringItemModel keyValueStringItemModel = new KeyValueStringItemModel();
                keyValueStringItemModel.key = iterator.next().toString();
                keyValueStringItemModel.value = infoJson.getString(keyValueStringItemModel.key);
                list.add(keyValueStringItemModel);
            } catch (Exception e) {

            }

        }

        KeyValueStringItemModel openID = new KeyValueStringItemModel();
        openID.key = "OpenID";
        openID.value = OtherThirdAccountCacheBean.getInstance().openID;
        list.add(openID);

        return list;
    }


    /**
     * 恢复本地登录数据/查询用户账户配置（phoneNum、email）
     */
    public SenderResultModel sendCheckLoginStatusByTicket(final LoginUserInfoViewModel userInfoViewModel, final Handler handler) {
        // Verifies a stored ticket with a user-summary request. userInfoViewModel must be non-null
        // because its authentication is read before sending; handler may be null.
        final long startTime = System.currentTimeMillis();
        final SenderResultModel resultModel = createSenderResult("sendCheckLoginStatusByTicket");

        // If a check is already pending, the new result model is returned without sending
        // anything.
        if (instance != null && instance.loginStatus != eLoginStatusChecked) {
            return resultModel;
        }
        // Marked checking before sending; both callbacks set it back to checked, which is what
        // lets the next check start.
        instance.loginStatus = eLoginStatusChecking;

        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateUserSummaryInfoRequestEntity(userInfoViewModel.authentication);
        senderService(resultModel, new SenderCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final long endTime = System.currentTimeMillis();
                // Reset before any response handling, so the status is already checked even if the
                // code below throws.
                instance.loginStatus = eLoginStatusChecked;
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];

                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {

                    UserSummaryInfoResponse responseBody = (UserSummaryInfoResponse) responseEntity.getResponseBean();

                    UserSummaryInfoModel userInfoModel = (UserSummaryInfoModel) responseBody.userModel;

                    // A returned model replaces the local one and is re-cached, with
                    // bNotifyUIFreshData passed as false for this refresh.
                    if (userInfoModel != null) {
                        handleLoginSuccessResponse(
                                transUserInfoModelToViewModel(userInfoModel),
                                true,
                                LoginWidgetTypeEnum.NormalType,
                                false
                        );
                    }

                }

                // Handler messages 4 and 256 are sent whether or not a model came back.
                if (handler != null) {
                    handler.sendEmptyMessage(4);
                    handler.sendEmptyMessage(256);
                }

                BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];
                Map monitorData = new HashMap();
                monitorData.put("token", resultModel.getToken());
                monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                monitorData.put("result", "SuccessCallBack");
                monitorData.put("resultMsg", "");
                monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                LogUtil.logTrace("o_sender_CheckLoginStatus_success", monitorData);

                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final long endTime = System.currentTimeMillis();
                instance.loginStatus = eLoginStatusChecked;
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];

                LoginCacheBean cache = LoginCacheBean.getInstance();
                // errorCode is reset to 0 first, so a failure without a parsed body reads the
                // transport code instead of a code left by an earlier call.
                cache.errorCode = 0;

                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                    UserSummaryInfoResponse responseBody = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                    cache.errorCode = responseBody.result;
                    cache.regMsgString = responseBody.resultMessage;
                }

                String resultMsg = cache.regMsgString;
                if (StringUtil.emptyOrNull(cache.regMsgString)) resultMsg = responseEntity.getErrorInfo();
                int errCode = cache.errorCode;
                if (cache.errorCode == 0) errCode = responseEntity.getErrorCode();

                BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];

                // The four listed business codes log the user out and report message 4100 then
                // 256; code 2002 also turns off password saving, blanks the saved password, keeps
                // the user id and clears the ticket status flag.
                if (cache.errorCode == 2002 || cache.errorCode == 1001 || cache.errorCode == 3001 || cache.errorCode == 2001) { // 这些错误码需要登出
                    LoginUtil.logOutByLoginCheck();
                    if (cache.errorCode == 2002) {
                        LoginManager.updateLoginSession("IS_SAVE_USER_PWD", "F");
                        LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");
                        LoginManager.updateLoginSession("USER_PWD", "");
                        LoginUtil.getInstance().setLoginTicketStatus(false);
                    }

                    if (handler != null) {
                        handler.sendEmptyMessage(4100);
                        handler.sendEmptyMessage(256);
                    }


                    Map monitorData = new HashMap();
                    monitorData.put("token", resultModel.getToken());
                    monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    monitorData.put("result", "FailedCallback:errCode=" + errCode);
                    monitorData.put("resultMsg", resultMsg);
                    monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                    monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_CheckLoginStatus_failed", monitorData);

                    return false;
                }

                // Any other failure, including transport errors, keeps the local login: the
                // supplied view model is saved without re-caching, the handler gets 4 and 256, and
                // the trace is logged as a success with the failure message, while the callback
                // still returns false.
                if (userInfoViewModel != null) {
                    handleLoginSuccessResponse(userInfoViewModel, false, LoginWidgetTypeEnum.NormalType, false);
                }

                if (handler != null) {
                    handler.sendEmptyMessage(4);
                    handler.sendEmptyMessage(256);
                }

                BusinessRequestEntity requestEntity1 = senderTask.getRequestEntityArr()[index];
                Map monitorData1 = new HashMap();
                monitorData1.put("token", resultModel.getToken());
                monitorData1.put("serviceCode", requestEntity1.getRequestBean().getRealServiceCode());
                monitorData1.put("isShortConn", requestEntity1.isShortConn() ? 1 : 0);
                monitorData1.put("result", "SuccessCallBack:Restore LoginTicket.");
                monitorData1.put("resultMsg", resultMsg);
                monitorData1.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData1.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData1.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                LogUtil.logTrace("o_sender_CheckLoginStatus_success", monitorData1);

                return false;
            }
        }, requestEntity);

        return resultModel;
    }

    /**
     * 手机令牌登录接口
     */
    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public SenderResultModel sendLoginByMobileAuthToken(
            String authToken, LoginTypeEnum loginType, LoginEntranceEnum eLoginEntrance, LoginWayEnum widgetType) {
        // Logs in with a mobile auth token at index 0, then fetches the user summary with the
        // returned ticket; unlike the other paired flows, the ticket is not written to the session
        // here and no trace is logged.
        SenderResultModel resultModel = createSenderResult("sendLoginByMobileAuthToken");
        BusinessRequestEntity requestEntity0 = LoginSenderBusinessRequestEntityBuilder.GenerateLoginByMoblieAuthTokenRequestEntity(authToken, loginType, eLoginEntrance, widgetType);

        BusinessRequestEntity requestEntity1 = BusinessRequestEntity.getInstance();
        final UserSummaryInfoRequest requestBody1 = new UserSummaryInfoRequest();
        requestEntity1.setRequestBean(requestBody1);
        requestEntity1.setResponseClass(UserSummaryInfoResponse.class);

        senderService(resultModel, new SenderCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                if (responseEntity.getResponseBean() instanceof LoginByMoblieAuthTokenResponse) {
                    LoginByMoblieAuthTokenResponse responseBody = (LoginByMoblieAuthTokenResponse) responseEntity.getResponseBean();
                    LoginCacheBean.getInstance().result = responseBody.result;
                    LoginCacheBean.getInstance().regMsgString = responseBody.resultMessage;
                    // The ticket only reaches the summary request's body.
                    requestBody1.authToken = responseBody.ticket;
                }

                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                    // 获取UserInfo的response
                    UserSummaryInfoResponse responseBody = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                    UserSummaryInfoModel userInfoModel = responseBody.userModel;
                    // The login is saved and cached only when a user model came back, after which
                    // the login session is cleared.
                    if (userInfoModel != null) {
                        handleLoginSuccessResponse(
                                transUserInfoModelToViewModel(userInfoModel),
                                true,
                                LoginWidgetTypeEnum.NormalType,
                                true);
                        LoginManager.clearLoginSession();
                    }
                }
                return true;
            }

            @SuppressWarnings("unchecked")
            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                LoginCacheBean cache = LoginCacheBean.getInstance();
                // cache.clean runs before this failure's code and message are recorded.
                cache.clean();

                if (responseEntity.getResponseBean() instanceof LoginByMoblieAuthTokenResponse) {
                    LoginByMoblieAuthTokenResponse responseBody = (LoginByMoblieAuthTokenResponse) responseEntity.getResponseBean();
                    cache.errorCode = responseBody.result;
                    cache.regMsgString = responseBody.resultMessage;
                }

                if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                    UserSummaryInfoResponse responseBody = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                    cache.errorCode = responseBody.result;
                    cache.regMsgString = responseBody.resultMessage;
                }

                String resultMsg = cache.regMsgString;
                if (StringUtil.emptyOrNull(cache.regMsgString)) resultMsg = responseEntity.getErrorInfo();
                int errCode = cache.errorCode;
                if (cache.errorCode == 0) errCode = responseEntity.getErrorCode();

                return false;
            }
        }, requestEntity0, requestEntity1);
        return resultModel;
    }


    /**
     * 发送注册/接入会员
     */
    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public SenderResultModel sendRegisterByMobileAuthToken(
            String mail, String authToken,
            final AuthTokenCacheBean cacheBean) {
        // Registers or links a member from a mobile auth token and a mail address over a short
        // connection; results go to the caller's cacheBean.
        SenderResultModel resultModel = createSenderResult("sendRegisterByMobileAuthToken");
        BusinessRequestEntity requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateRegisterByMobileTokenRequestEntity(mail, authToken);
        requestEntity.setShortConn(true);
        senderService(resultModel, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                if (responseEntity.getResponseBean() instanceof RegisterByMobileAuthTokenResponse) {
                    RegisterByMobileAuthTokenResponse responseBody = (RegisterByMobileAuthTokenResponse) responseEntity.getResponseBean();
                    // Success records the return code and message only when a uID came back; with
                    // an empty uID cacheBean keeps its previous values.
                    if (!StringUtil.emptyOrNull(responseBody.uID)) {
                        cacheBean.result = responseBody.returnCode;
                        cacheBean.resultMessage = responseBody.returnMessage;
                    }

                }

                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                if (responseEntity.getResponseBean() instanceof RegisterByMobileAuthTokenResponse) {
                    RegisterByMobileAuthTokenResponse responseBody = (RegisterByMobileAuthTokenResponse) responseEntity.getResponseBean();
                    cacheBean.result = responseBody.returnCode;
                    cacheBean.resultMessage = responseBody.returnMessage;
                }
                // Fallbacks apply after the body values: an empty message takes the transport
                // error info and result 0 takes the transport error code, so returnCode 0 with
                // transport code 3 stores 3.
                if (StringUtil.emptyOrNull(cacheBean.resultMessage))
                    cacheBean.resultMessage = responseEntity.getErrorInfo();
                if (cacheBean.result == 0) cacheBean.result = responseEntity.getErrorCode();

                return false;
            }
        }, requestEntity);
        return resultModel;
    }

    /**
     * Refreshes the login from saved session values: when IS_AUTO_LOGIN is not T nothing is sent;
     * a saved user id and password send a member login; otherwise a saved ticket sends a
     * user-summary request; with neither, nothing is sent and the empty result model is returned.
     */
    public SenderResultModel sendGetUserInfoNew(Handler mainHandler) {
        final long startTime = System.currentTimeMillis();
        final SenderResultModel resultModel = createSenderResult("sendGetUserInfoNew");

        String isAutoLogin = LoginManager.getLoginSessionForKey("IS_AUTO_LOGIN");
        String UserID = LoginManager.getLoginSessionForKey("USER_ID");
        String UserPWD = LoginManager.getLoginSessionForKey("USER_PWD");
        final String AuthTicket = LoginManager.getLoginSessionForKey("auth_ticket");
        BusinessRequestEntity requestEntity;
        if (!"T".equals(isAutoLogin)) {
            return resultModel;
        }
        // A fresh entity is created first; the account branch replaces it with a login entity,
        // while the ticket branch fills this one in.
        requestEntity = BusinessRequestEntity.getInstance();  // 无论是哪个有效 这里肯定要重新再发送一次请求
        if ((!StringUtil.emptyOrNull(UserID)) && (!StringUtil.emptyOrNull(UserPWD))) {
            // The stored USER_PWD value is passed unchanged to the login request builder.
            requestEntity = LoginSenderBusinessRequestEntityBuilder.GenerateMemberLoginRequestEntity(UserID, UserPWD, "", LoginWidgetTypeEnum.NormalType);
        } else if (!StringUtil.emptyOrNull(AuthTicket)) {

            UserSummaryInfoRequest requestBody0 = new UserSummaryInfoRequest();
            requestBody0.authToken = AuthTicket;
            requestEntity.setRequestBean(requestBody0);
            requestEntity.setResponseClass(UserSummaryInfoResponse.class);
        } else {
            return resultModel;
        }

        SenderCallBack senderCallBack = new SenderCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean senderSuccess(SenderTask senderTask, int index) {
                final long endTime = System.currentTimeMillis();
                Map monitorData = new HashMap();
                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                final BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];
                // Only one request is sent, so index is 0 for both response types; the response
                // class tells the account path from the ticket path.
                if (index == 0) {
                    if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
                        OtherUserLoginResponse responseBody = (OtherUserLoginResponse) responseEntity.getResponseBean();
                        LoginCacheBean cache = LoginCacheBean.getInstance();
                        OtherUserInformationModel userInfoModel = responseBody.userModel;
                        if (userInfoModel != null) {
                            // 修改用户信息Model
                            LoginUserInfoViewModel viewModel = transUserInfoModelToViewModel(userInfoModel);
                            CtripLoginManager.updateUserModel(viewModel);
                            LoginUtil utilEncoder = LoginUtil.getInstance();
                            String strEncodeUserModel = utilEncoder.EncodeUserModel(viewModel);
                            // The ticket is read from responseBody.userModel, the same object as
                            // userInfoModel, and saved next to the encoded model.
                            LoginManager.updateLoginSession("auth_ticket", responseBody.userModel.authentication);
                            LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", strEncodeUserModel);
                            // 登录状态更新(自动登录)
                            CtripLoginManager.updateLoginStatus(1);
                        }

                        // 登录缓存类
                        cache.passwordPolicyModel = responseBody.passwordPolicyModel;

                    }
                    if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {

                        // 获取UserInfo的response
                        UserSummaryInfoResponse responseBody = (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        LoginCacheBean.getInstance();
                        UserSummaryInfoModel userInfoModel = responseBody.userModel;
                        if (userInfoModel != null) {
                            // 修改用户信息Model
                            LoginUserInfoViewModel viewModel = transUserInfoModelToViewModel(userInfoModel);
                            LoginUtil utilEncoder = LoginUtil.getInstance();
                            String strEncodeUserModel = utilEncoder.EncodeUserModel(viewModel);
                            LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", strEncodeUserModel);
                            CtripLoginManager.updateUserModel(viewModel);
                            LoginManager.updateLoginSession("auth_ticket", responseBody.userModel.authentication);
                            // 登录状态更新(自动登录)
                            CtripLoginManager.updateLoginStatus(1);
                        }

                    }

                    monitorData.put("token", resultModel.getToken());
                    monitorData.put("result", "SuccessCallBack");
                    monitorData.put("resultMsg", "");
                    monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                    monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_autologin_success", monitorData);
                    //IM登陆回调
                    Bus.callData(null, "chat/imLogin");
                    // The global notification and handler messages 4 and 256 follow either
                    // response type, even when no user model came back.
                    LoginUtil.postNotification("GLOABLE_LOGIN_SUCCESS_NOTIFICATION");

                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(4);
                        mainHandler.sendEmptyMessage(256);
                    }
                }

                // A second trace measures only the time spent inside this callback, in
                // milliseconds rather than seconds: endTime 5000 and endTime2 5012 log 12.
                final long endTime2 = System.currentTimeMillis();
                Map monitorData2 = new HashMap();
                monitorData2.put("token", resultModel.getToken());
                monitorData2.put("result", "dataOperEnd");
                monitorData2.put("resultMsg", "");
                monitorData2.put("elapsedTime", endTime2 - endTime);
                monitorData2.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData2.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                LogUtil.logTrace("o_sender_autologin_data", monitorData2);
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int index) {
                final long endTime = System.currentTimeMillis();
                String resultMsg = "";
                int errCode = 0;

                final BusinessResponseEntity responseEntity = senderTask.getResponseEntityArr()[index];
                final BusinessRequestEntity requestEntity = senderTask.getRequestEntityArr()[index];

                // Code and message start at 0 and empty and fall back to the transport values, so
                // an unparsed body logs the transport error code and info.
                if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
                    OtherUserLoginResponse responseBody = (OtherUserLoginResponse) responseEntity.getResponseBean();

                    resultMsg = responseBody.resultMessage;
                    errCode = responseBody.result;
                } else if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {

                    UserSummaryInfoResponse responseBody = (UserSummaryInfoResponse) responseEntity.getResponseBean();

                    resultMsg = responseBody.resultMessage;
                    errCode = responseBody.result;
                }

                if (errCode == 0) errCode = responseEntity.getErrorCode();
                if (StringUtil.emptyOrNull(resultMsg)) resultMsg = responseEntity.getErrorInfo();
                Map monitorData = new HashMap();
                monitorData.put("token", resultModel.getToken());
                monitorData.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                monitorData.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                monitorData.put("result", "FailedCallback:errCode=" + errCode);
                monitorData.put("resultMsg", resultMsg);
                monitorData.put("elapsedTime", (endTime - startTime) / 1000.0f);
                monitorData.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                monitorData.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                LogUtil.logTrace("o_sender_autologin_failed", monitorData);

                // Failure of the single request reports message 4100 to the handler; no session
                // value is cleared here.
                if (index == 0) {
                    if (mainHandler != null) {
                        mainHandler.sendEmptyMessage(4100);
                    }
                    return false;
                }

                return false;
            }
        };
        // Every auto-login request is sent over a short connection.
        requestEntity.setShortConn(true);
        if ("T".equals(isAutoLogin) && (!StringUtil.emptyOrNull(UserID)) && (!StringUtil.emptyOrNull(UserPWD)))  // 账号密码登录方式
        {
            senderService(resultModel, senderCallBack, requestEntity);

        } else {
            senderService(resultModel, senderCallBack, requestEntity);

        }

        return resultModel;
    }

    /**
     * Constant names are sent as strings through the bus by sendNotMemberLogin.
     */
    public enum OperateStateEnum {
        Read,
        Update
    }

    /**
     * Load-state names passed as strings through the bus; sendNotMemberLogin sends
     * isLoadingSuccess.
     */
    public enum DownloaderStateEnum {
        init,
        isLoading,
        isLoadingSuccess,
        isLoadingFail
    }

    /**
     * 接口地址：	/10209/logoutbyticket.json
     * 退出登录接口
     *
     */

    public static void sendLoginOutMsgToServer() {
        // Sends logout without waiting: the request captures the current login ticket when
        // constructed, both outcomes only log the request parameters, and no local login state
        // changes here.
        final LogoutByTicketRequest logoutRequest = new LogoutByTicketRequest();
        SOAHTTPHelperV2.getInstance().sendRequest(logoutRequest, LogoutByTicketResponse.class, new SOAHTTPHelperV2.HttpCallback<LogoutByTicketResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest request, Exception exception) {
                LogUtil.logTrace("o_logout_service_fail", logoutRequest.getParams());
            }

            @Override
            public void onSuccess(LogoutByTicketResponse response) {
                LogUtil.logTrace("o_logout_service_success", logoutRequest.getParams());
            }
        });
    }

    /**
     * 请求
     */
    public static class LogoutByTicketRequest extends BaseHTTPRequest {

        /**
         * Filled in the constructor, so the request carries whichever ticket was current when it
         * was created.
         */
        public String ticket = null;//登录密令
        /**
         * Sent as true on every logout request.
         */
        public Boolean isMobile = true;

        public LogoutByTicketRequest() {
            // Uses HTTPS and passes 30 to setTimeout.
            setHttps(true);
            setTimeout(30);
            ticket = CtripLoginManager.getLoginTicket();
        }

        @Override
        public String getPath() {
            // Relative path of the logout service.
            return "10209/logoutbyticket.json";
        }
    }

    /**
     * 返回
     */
    public static class LogoutByTicketResponse extends BaseHTTPResponse {

        /**
         * Parsed from the response; the success callback does not read it.
         */
        public String result;
    }
}
