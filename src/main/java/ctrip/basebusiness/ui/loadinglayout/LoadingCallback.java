/*
 * Receives request outcomes that the loading layout forwards while attached; success and failure
 * carry a cache flag, and cancel does not.
 */
package ctrip.basebusiness.ui.loadinglayout;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

public interface LoadingCallback {
    void onSuccess(String requestTag, ResponseModel responseModel, boolean isCache);

    void onFail(String requestTag, ResponseModel responseModel, boolean isCache);

    void onCancel(String requestTag, ResponseModel responseModel);
}
