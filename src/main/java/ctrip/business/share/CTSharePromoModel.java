package ctrip.business.share;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A share promotion of the mobile config CTShareActivity, for the business codes it lists.
 */
public class CTSharePromoModel implements Serializable {
    public List<String> bizCodeList;
    public String promoID;
    public String shareLayerImg;
    public String shareBoxImg;
    public String shareBoxNote;

    /** The config lists the business codes comma-separated. */
    public List<String> getBizCodesList(String codes) {
        List<String> list = new ArrayList<>();
        for (String code : Arrays.asList(codes.split(","))) {
            if (code.trim().length() > 0) {
                list.add(code.trim());
            }
        }
        return list;
    }
}
