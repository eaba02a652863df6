package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The header of each message.
 * <ul>
 * <li>type: The message type</li>
 * <li>version: The format version</li>
 * <li>common: The common data</li>
 * </ul>
 *
 * @see Message
 */
public class Header implements Serializable {

    private static final long serialVersionUID = 3951824078127639173L;

    /**
     * The message type.
     */
    private String type;

    /**
     * The format version.
     */
    private String version;

    /**
     * The common data
     */
    private List<Object> common;

    /**
     * Constructor
     */
    public Header() {
    }

    /**
     * Constructor
     *
     * @param type    message type
     * @param version formate version
     */
    public Header(String type, String version) {
        this.type = type;
        this.version = version;
        this.common = new ArrayList<Object>();
    }

    /**
     * Add common data
     *
     * @param object the data
     */
    public void addCommon(Object object) {
        // `common` is only created by the two-argument constructor. After the no-arg constructor,
        // call `setCommon` first.
        this.common.add(object);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Object> getCommon() {
        return common;
    }

    public void setCommon(List<Object> common) {
        this.common = common;
    }

    @Override
    public boolean equals(Object o) {
        // A header whose type or version is null never equals anything, not even itself. `common`
        // must be non-null. It is compared with `List.equals`, so element order matters.
        if (o == null || !(o instanceof Header))
            return false;

        Header obj1 = (Header) o;
        if (this.type == null || !this.type.equals(obj1.type))
            return false;

        if (this.version == null || !this.version.equals(obj1.version) || !this.common.equals(obj1.common)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Equal fields give equal strings, so this agrees with `equals`. For example, type "m_pv",
        // version "1" and an empty common hash the string "m_pv1[]".
        return (new StringBuffer().append(type).append(version).append(common.toString())).toString().hashCode();
    }

}
