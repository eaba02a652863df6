package ctrip.android.basebusiness.sotp.models;

import java.io.Serializable;

/**
 * One typed value of a user's settings, such as an entry of the user's icon list.
 */
public class BasicItemSettingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int itemType;
    public String itemValue = "";
}
