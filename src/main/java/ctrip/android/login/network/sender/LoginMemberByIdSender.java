package ctrip.android.login.network.sender;

import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.enums.SceneType;
import ctrip.android.login.provider.LoginUserInfoViewModel;

/**
 * Ends a login whose member is known by id (a secured password login, a third-party login):
 * the member is kept and the login announced as LoginSender does after any login.
 */
public class LoginMemberByIdSender {

    public static void getLoginMemberByIdTask(SceneType sceneType, LoginUserInfoViewModel userModel, LoginWidgetTypeEnum widgetType) {
        LoginSender.getInstance().handleLoginSuccessResponse(userModel, true, widgetType, true);
    }
}
