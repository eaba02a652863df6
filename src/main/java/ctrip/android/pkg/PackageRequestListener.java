/*
 * Callback for a package list request; error is null when models arrived.
 */
package ctrip.android.pkg;

import java.util.ArrayList;

public interface PackageRequestListener {
    void onPackageRequestCallback(ArrayList<PackageModel> packageModels, Error error);
}
