/*
 * Gives the current user's ID, name, auth value and login state through static methods that pass
 * each call to one injected ICTUserInfoProvider. With no provider set, the three string getters
 * return an empty string and both login checks return false. Callers therefore see a logged-out
 * user rather than null.
 */
package ctrip.android.login.provider;

public class CTUserInfoProvider {

    /**
     * Set by setIctUserInfoProvider, where the last call wins. Setting null brings back the
     * logged-out defaults above.
     */
    private static ICTUserInfoProvider ictUserInfoProvider;

    public static String getUserID() {
        if (ictUserInfoProvider == null) return "";
        return ictUserInfoProvider.getUserID();
    }

    public static String getUserName() {
        if (ictUserInfoProvider == null) return "";
        return ictUserInfoProvider.getUserName();
    }

    public static String getUserAuth() {
        if (ictUserInfoProvider == null) return "";
        return ictUserInfoProvider.getUserAuth();
    }

    public static boolean isMemberLogin() {
        if (ictUserInfoProvider != null) {
            return ictUserInfoProvider.isMemberLogin();
        }
        return false;
    }

    public static boolean isNonMemberLogin() {
        if (ictUserInfoProvider != null) {
            return ictUserInfoProvider.isNonMemberLogin();
        }
        return false;
    }

    public static void setIctUserInfoProvider(ICTUserInfoProvider ictUserInfoProvider) {
        CTUserInfoProvider.ictUserInfoProvider = ictUserInfoProvider;
    }

    public interface ICTUserInfoProvider {

        String getUserID();

        String getUserName();

        String getUserAuth();

        boolean isMemberLogin();

        boolean isNonMemberLogin();
    }
}
