package replacement;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.android.login.businessBean.KeyValueStringItemModel;
import ctrip.android.login.businessBean.OtherNonmemberLoginRequest;
import ctrip.android.login.businessBean.OtherNonmemberLoginResponse;
import ctrip.android.login.businessBean.OtherUserInformationModel;
import ctrip.android.login.businessBean.OtherUserLoginRequest;
import ctrip.android.login.businessBean.OtherUserLoginResponse;
import ctrip.android.login.businessBean.UserSummaryInfoModel;
import ctrip.android.login.businessBean.UserSummaryInfoRequest;
import ctrip.android.login.businessBean.UserSummaryInfoResponse;

/**
 * Stand-in for the member sign-in service, which is not rebuilt here: over SOTP (handlers put
 * into a SotpServer's table by register) the password login, the guest login and the ticket
 * check; over the SOA gateway (SoaServer's 10209 paths) the logout by ticket and the real-name
 * check. It signs in the accounts it is given (addAccount), refuses a wrong password with error
 * 2002 and an unknown ticket with 2001, and knows the tickets it issued until they are logged out.
 */
public class SignInService {
    public static final int WRONG_PASSWORD = 2002;
    public static final int UNKNOWN_TICKET = 2001;

    /** A member: its password, user id and whether its real name is verified. */
    public static class Account {
        public String userName;
        public String password;
        public String userID;
        public boolean realName;
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Issued tickets and the account (user name) or guest (user id) each belongs to. */
    public final Map<String, String> tickets = new ConcurrentHashMap<>();

    public Account addAccount(String userName, String password, boolean realName) {
        Account account = new Account();
        account.userName = userName;
        account.password = password;
        account.userID = "M" + Math.abs(userName.hashCode());
        account.realName = realName;
        accounts.put(userName, account);
        return account;
    }

    public void register(SotpServer server) {
        server.handlers.put(new OtherUserLoginRequest().getRealServiceCode(), new SotpServer.Handler() {
            @Override
            public Object handle(SotpServer.Request request) throws Exception {
                OtherUserLoginRequest login = request.read(OtherUserLoginRequest.class);
                Account account = accounts.get(login.userName);
                if (account == null || !account.password.equals(login.password)) {
                    throw new SotpServer.Failure(WRONG_PASSWORD, "wrong account name or password");
                }
                OtherUserLoginResponse response = new OtherUserLoginResponse();
                response.userModel = fill(new OtherUserInformationModel(), account, issue(account.userName));
                KeyValueStringItemModel realName = new KeyValueStringItemModel();
                realName.key = "hasRealName";
                realName.value = account.realName ? "True" : "False";
                response.extend.add(realName);
                return response;
            }
        });
        server.handlers.put(new OtherNonmemberLoginRequest().getRealServiceCode(), new SotpServer.Handler() {
            @Override
            public Object handle(SotpServer.Request request) {
                OtherNonmemberLoginResponse response = new OtherNonmemberLoginResponse();
                response.userID = "G" + request.clientId;
                response.authentication = issue(response.userID);
                return response;
            }
        });
        server.handlers.put(new UserSummaryInfoRequest().getRealServiceCode(), new SotpServer.Handler() {
            @Override
            public Object handle(SotpServer.Request request) throws Exception {
                String ticket = request.read(UserSummaryInfoRequest.class).authToken;
                String owner = tickets.get(ticket);
                if (owner == null) {
                    throw new SotpServer.Failure(UNKNOWN_TICKET, "the ticket is not valid");
                }
                UserSummaryInfoResponse response = new UserSummaryInfoResponse();
                response.userModel = new UserSummaryInfoModel();
                Account account = accounts.get(owner);
                if (account == null) {
                    response.userModel.userID = owner;
                    response.userModel.authentication = ticket;
                } else {
                    fill(response.userModel, account, ticket);
                }
                return response;
            }
        });
    }

    /** 10209/logoutbyticket.json: the ticket is no longer valid. */
    JSONObject logout(JSONObject request) {
        JSONObject response = new JSONObject();
        response.put("result", tickets.remove(String.valueOf(request.getString("ticket"))) != null ? "Success" : "Fail");
        return response;
    }

    /** 10209/checkUserRealName.json: Result is {returnCode, isRealName, message}. */
    JSONObject checkRealName(JSONObject request) {
        String owner = tickets.get(String.valueOf(request.getString("ticket")));
        Account account = owner == null ? null : accounts.get(owner);
        JSONObject result = new JSONObject();
        result.put("returnCode", account == null ? UNKNOWN_TICKET : 0);
        result.put("isRealName", account != null && account.realName);
        result.put("message", account == null ? "not signed in" : account.realName ? "verified" : "not verified");
        JSONObject response = new JSONObject();
        response.put("Result", result.toJSONString());
        return response;
    }

    private String issue(String owner) {
        String ticket = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        tickets.put(ticket, owner);
        return ticket;
    }

    private static <T extends OtherUserInformationModel> T fill(T model, Account account, String ticket) {
        model.userID = account.userID;
        model.userName = account.userName;
        model.authentication = ticket;
        return model;
    }
}
