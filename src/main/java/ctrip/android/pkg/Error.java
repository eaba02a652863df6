package ctrip.android.pkg;

/**
 * A package request or download failure. Without a desc, the domain stands as the desc too.
 */
public class Error {
    public int code;
    public String domain;
    public String desc;

    public Error(int code, String domain) {
        this(code, domain, domain);
    }

    public Error(int code, String domain, String desc) {
        this.code = code;
        this.domain = domain;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", domain=" + domain + ", desc=" + desc + "}";
    }
}
