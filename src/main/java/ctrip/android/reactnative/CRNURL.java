package ctrip.android.reactnative;

import android.net.Uri;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ctrip.android.pkg.util.PackageUtil;

/**
 * A CRN page address: the bundle's path under the work dir, then its query, e.g.
 * "/rn_cyx/index.android.js?CRNModuleName=cyxrn&CRNType=1&reuseInstance=1&initialPage=ScheduleList".
 * The product is the path's first folder (rn_cyx), the component to run is CRNModuleName, and the
 * query's other parameters are handed to the component. The page flags are query parameters of
 * their own name set to 1 or true.
 */
public class CRNURL implements Serializable {
    private final String url;
    public String initParams;

    public CRNURL(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** The work dir the hot-update packages unpack their bundles to. */
    public static String getRNBundleWorkPath() {
        return PackageUtil.webappWorkDir.getAbsolutePath();
    }

    /** The product ("rn_..." folder) that a bundle path or a JS stack file belongs to; null if none. */
    public static String getProductName(String path) {
        if (path == null) {
            return null;
        }
        for (String segment : path.split("[/?]")) {
            if (segment.toLowerCase().startsWith("rn_")) {
                return segment;
            }
        }
        return null;
    }

    public String getProductName() {
        return getProductName(Uri.parse(url).getPath());
    }

    /** The bundle file under the work dir. */
    public String getBundlePath() {
        return getRNBundleWorkPath() + Uri.parse(url).getPath();
    }

    public String getModuleName() {
        return Uri.parse(url).getQueryParameter("CRNModuleName");
    }

    public Map<String, String> getQueryParameters() {
        Uri uri = Uri.parse(url);
        Map<String, String> parameters = new LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        return parameters;
    }

    private boolean flag(String name) {
        String value = Uri.parse(url).getQueryParameter(name);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public boolean reuseInstance() {
        return flag("reuseInstance");
    }

    public boolean restartWhenSizeChange() {
        return flag("restartWhenSizeChange");
    }

    public boolean isSlidingFromBottom() {
        return flag("isSlidingFromBottom");
    }

    public boolean disableAnimation() {
        return flag("disableAnimation");
    }

    public boolean closeCurrentPage() {
        return flag("closeCurrentPage");
    }

    @Override
    public String toString() {
        return url;
    }
}
