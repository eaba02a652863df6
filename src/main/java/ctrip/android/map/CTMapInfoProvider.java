/*
 * Supplies the locale code and Google key list that CTMapConfig exposes.
 */
package ctrip.android.map;

import java.util.ArrayList;

public interface CTMapInfoProvider {

    String getLocaleCode();

    ArrayList<String> getGoogleKeys();
}
