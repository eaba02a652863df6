package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;

/**
 * A view that follows a server request: told when it starts and how it ends.
 */
public interface BaseServerInterface {
    void bussinessStar(SenderResultModel input);

    void bussinessSuccess(String requestTag, ResponseModel responseModel, boolean isCache);

    void bussinessFail(String requestTag, ResponseModel responseModel, boolean isCache);

    void bussinessCancel(String requestTag, ResponseModel responseModel);
}
