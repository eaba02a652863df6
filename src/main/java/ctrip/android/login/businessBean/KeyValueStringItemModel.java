package ctrip.android.login.businessBean;

import ctrip.business.CtripBusinessBean;

/**
 * A key and its value.
 */
public class KeyValueStringItemModel extends CtripBusinessBean {
    public String key = "";
    public String value = "";
}
