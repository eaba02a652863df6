package ctrip.android.pkg;

/**
 * The outcome of one package download, as reported by PackageStatusReportRequest.
 */
public enum PackageError {
    None(0),
    Download(-201),
    Signature(-202),
    Unzip(-203);

    public final int code;

    PackageError(int code) {
        this.code = code;
    }
}
