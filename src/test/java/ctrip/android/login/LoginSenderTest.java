/*
 * Runs the login flows end to end. LoginSender builds SOTP requests, SOTPSenderConfig routes them
 * to SOTPBusinessHandler, and they travel over the tunnel to the SotpServer where SignInService
 * answers. Each sender call returns a SenderResultModel whose token keys the ResponseModel that
 * SOTPBusinessHandler stores when the run ends, and finish waits for that entry. setUp clears the
 * user model and login session so each test starts logged out. It then adds two accounts whose
 * third flag differs, which the real-name test tells apart.
 */
package ctrip.android.login;

import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.sotp.ISOTPSenderBusiness;
import ctrip.android.basebusiness.sotp.SOTPSenderConfig;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.http.HttpTestSupport;
import ctrip.android.login.businessBean.OtherUserRegisterRequest;
import ctrip.android.login.businessBean.OtherUserRegisterResponse;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.network.sender.LoginSender;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.login.util.RealNameUtil;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.common.sotp.SOTPBusinessHandler;
import replacement.SignInService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The login senders over SOTP and the member services over SOA, against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSenderTest {
    private SignInService signIn;
    /**
     * The what values of messages posted to handler, collected on the main looper; tests poll this
     * list through await.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<>();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        HttpTestSupport.start();
        // Both the in-memory user model and the stored login session are cleared, so no login
        // carries over from an earlier test.
        CtripLoginManager.updateUserModel(null);
        LoginManager.clearLoginSession();
        // as NetworkInitializer.configureSotpSender does
        SOTPSenderConfig.instance().config(new ISOTPSenderBusiness() {
            // Every SOTP business call from the senders runs through SOTPBusinessHandler, which
            // also keeps the ResponseModel under its token for finish to read.
            public BusinessResponseEntity excuteData(BusinessRequestEntity requestEntity) {
                return SOTPBusinessHandler.executeRequest(requestEntity);
            }

            public void putResponseModel(String token, ResponseModel responseModel) {
                SOTPBusinessHandler.putResponseModel(token, responseModel);
            }
        });
        signIn = HttpTestSupport.server.signIn;
        // register hooks the sign-in handlers into the SOTP server, so SOTP login requests reach
        // this service's accounts and tickets.
        signIn.register(HttpTestSupport.sotp);
        signIn.addAccount("driver1", "s3cret", true);
        signIn.addAccount("driver2", "pass2", false);
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.what);
            }
        };
    }

    /**
     * The ResponseModel is stored on refusal as well as on success, so finish returns in both
     * cases and callers check getErrorCode themselves.
     */
    private static ResponseModel finish(SenderResultModel result) throws Exception {
        HttpTestSupport.await(() -> SOTPBusinessHandler.getResponseModel(result.getToken()) != null);
        return SOTPBusinessHandler.getResponseModel(result.getToken());
    }

    private LoginUserInfoViewModel login(String name, String password) throws Exception {
        // The arguments after name and password are an empty string, the normal widget type and
        // false; error code 0 means the run succeeded.
        ResponseModel outcome = finish(LoginSender.getInstance().sendLogin(name, password, "", LoginWidgetTypeEnum.NormalType, false));
        assertEquals(0, outcome.getErrorCode());
        return CtripLoginManager.getUserModel();
    }

    @Test
    public void passwordLoginKeepsTheMemberAndItsTicketAndRefusesAWrongPassword() throws Exception {
        LoginUserInfoViewModel model = login("driver1", "s3cret");
        assertEquals("driver1", model.userName);
        // The server's tickets map links each issued ticket to its user name, and the same ticket
        // is saved in the login session under auth_ticket.
        assertEquals("driver1", signIn.tickets.get(model.authentication));
        assertEquals(model.authentication, LoginManager.getLoginSessionForKey("auth_ticket"));
        assertTrue(LoginSender.getInstance().hasRealName);

        ResponseModel refused = finish(LoginSender.getInstance().sendLogin("driver1", "wrong", "", LoginWidgetTypeEnum.NormalType, false));
        // A wrong password comes back as error code 10001, with the server's message passed
        // through unchanged.
        assertEquals(10001, refused.getErrorCode());
        assertEquals("wrong account name or password", refused.getErrorInfo());
    }

    @Test
    public void aRegistrationTheServerTurnsDownEndsTheRunAsFailed() throws Exception {
        // Swaps the register handler for this service code for one that returns result 1, so the
        // run ends with the same 10001 code as a refused login.
        HttpTestSupport.sotp.handlers.put(new OtherUserRegisterRequest().getRealServiceCode(), request -> {
            OtherUserRegisterResponse response = new OtherUserRegisterResponse();
            response.result = 1;
            response.resultMessage = "account taken";
            return response;
        });
        ResponseModel refused = finish(LoginSender.getInstance().sendRegist("driver1", "s3cret", "13800000000", ""));
        assertEquals(10001, refused.getErrorCode());
    }

    @Test
    public void guestLoginGetsAGuestTicket() throws Exception {
        finish(LoginSender.getInstance().sendNotMemberLogin());
        LoginUserInfoViewModel model = CtripLoginManager.getUserModel();
        // Guest ids start with G, and the server records the guest ticket against that id, just as
        // it does for member tickets.
        assertTrue(model.userID.startsWith("G"));
        assertEquals(model.userID, signIn.tickets.get(model.authentication));
    }

    @Test
    public void ticketCheckAndAutoLoginRefreshTheMemberFromTheTicket() throws Exception {
        String ticket = login("driver1", "s3cret").authentication;
        // Only the user model is cleared, not the login session, and both calls below must rebuild
        // the model as driver1.
        CtripLoginManager.updateUserModel(null);

        finish(LoginSender.getInstance().sendGetUserInfoNew(handler));
        // The handler message comes separately from the ResponseModel, so the test also waits for
        // message 256 before reading the model.
        HttpTestSupport.await(() -> messages.contains(256));
        assertEquals("driver1", CtripLoginManager.getUserModel().userName);
        assertEquals(ticket, CtripLoginManager.getLoginTicket());

        messages.clear();
        // A model holding nothing but the ticket is enough for the ticket check to restore the
        // full member.
        LoginUserInfoViewModel local = new LoginUserInfoViewModel();
        local.authentication = ticket;
        finish(LoginSender.getInstance().sendCheckLoginStatusByTicket(local, handler));
        HttpTestSupport.await(() -> messages.contains(256));
        assertEquals("driver1", CtripLoginManager.getUserModel().userName);
    }

    @Test
    public void logoutEndsTheTicketOnTheServer() throws Exception {
        String ticket = login("driver1", "s3cret").authentication;
        // The logout call is static and returns nothing, so the test waits until the server drops
        // the ticket.
        LoginSender.sendLoginOutMsgToServer();
        HttpTestSupport.await(() -> !signIn.tickets.containsKey(ticket));

        // After logout, the same ticket check that succeeded before fails with 10001.
        ResponseModel check = finish(LoginSender.getInstance().sendCheckLoginStatusByTicket(CtripLoginManager.getUserModel(), handler));
        assertEquals(10001, check.getErrorCode());
    }

    @Test
    public void realNameCheckTellsVerifiedFromNotVerified() throws Exception {
        // checkRealName needs an activity, so setup() takes one through its start-up lifecycle
        // calls.
        CtripBaseActivity activity = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        List<Integer> results = new CopyOnWriteArrayList<>();
        CtripLoginManager.CheckRealNameCallBack callBack = (result, message) -> results.add(result);

        // Each login replaces the current member, so each check reads the account logged in just
        // before it; waiting for each result in turn keeps their order.
        login("driver1", "s3cret");
        RealNameUtil.checkRealName(activity, callBack);
        HttpTestSupport.await(() -> results.size() == 1);
        login("driver2", "pass2");
        RealNameUtil.checkRealName(activity, callBack);
        HttpTestSupport.await(() -> results.size() == 2);
        assertEquals(0, (int) results.get(0));
        assertEquals(1, (int) results.get(1));
    }

    @Test
    public void theSessionIsRestoredAfterARestart() throws Exception {
        String ticket = login("driver1", "s3cret").authentication;
        // a new process: nothing in memory, the session on disk
        CtripLoginManager.updateUserModel(null);
        LoginManager.clearLoginSession();

        // restoreLoginStatus returns true and rebuilds both the user name and the ticket from what
        // the earlier login left stored.
        assertTrue(LoginSender.restoreLoginStatus(handler));
        assertEquals("driver1", CtripLoginManager.getUserModel().userName);
        assertEquals(ticket, CtripLoginManager.getLoginTicket());
    }

    @Test
    public void nothingIsRestoredWithoutASavedLogin() {
        // Since setUp cleared everything and no login ran, restore returns false and the ticket
        // reads as an empty string, not null.
        assertFalse(LoginSender.restoreLoginStatus(handler));
        assertEquals("", CtripLoginManager.getLoginTicket());
    }
}
