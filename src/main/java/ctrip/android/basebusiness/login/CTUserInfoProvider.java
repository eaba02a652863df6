package ctrip.android.basebusiness.login;

/**
 * The base-business name of the login module's user info provider. It adds nothing: the static
 * getters, the setter and the nested {@code ICTUserInfoProvider} are inherited from
 * {@link ctrip.android.login.provider.CTUserInfoProvider}, so both names share one provider.
 */
public class CTUserInfoProvider extends ctrip.android.login.provider.CTUserInfoProvider {
}
