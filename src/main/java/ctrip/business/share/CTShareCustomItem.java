package ctrip.business.share;

import java.io.Serializable;

/**
 * A business's own entry on the share panel: its icon URL, title, type (handed to
 * doCustomOnClick's trace) and link.
 */
public class CTShareCustomItem implements Serializable {
    public String customIcon;
    public String customTitle;
    public String customType;
    public String customLink;
}
