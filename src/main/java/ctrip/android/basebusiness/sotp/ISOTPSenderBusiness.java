package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;

/**
 * What the app gives the sender layer: how one request is sent over SOTP, and where the outcome
 * of a sender run is kept for the UI.
 */
public interface ISOTPSenderBusiness {
    BusinessResponseEntity excuteData(BusinessRequestEntity requestEntity);

    void putResponseModel(String viewModelString, ResponseModel responseModel);
}
