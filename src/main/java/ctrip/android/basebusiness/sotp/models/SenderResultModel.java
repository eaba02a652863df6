package ctrip.android.basebusiness.sotp.models;

/**
 * Handed back at once by every sender method. Its token names the run: the sender stores the
 * run's ResponseModel under it when the run ends.
 */
public class SenderResultModel {
    private final String token;

    public SenderResultModel(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
