package ctrip.android.basebusiness.sotp;

/**
 * Holds the app's ISOTPSenderBusiness for every Sender. config replaces the one held before.
 */
public class SOTPSenderConfig {
    private static final SOTPSenderConfig INSTANCE = new SOTPSenderConfig();

    private volatile ISOTPSenderBusiness sotpSenderBusiness;

    private SOTPSenderConfig() {
    }

    public static SOTPSenderConfig instance() {
        return INSTANCE;
    }

    public void config(ISOTPSenderBusiness sotpSenderBusiness) {
        this.sotpSenderBusiness = sotpSenderBusiness;
    }

    public ISOTPSenderBusiness getSOTPSenderBusiness() {
        return sotpSenderBusiness;
    }
}
