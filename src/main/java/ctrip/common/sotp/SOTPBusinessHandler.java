package ctrip.common.sotp;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.CommRequestExecutor;

/**
 * The app's side of the SOTP senders: runs a request entity through the SOTP client, keeps the
 * outcome of each sender run under its token while the token is in use, and tells payment
 * service codes from the rest.
 */
public class SOTPBusinessHandler {

    public enum BusinessTypeEnum {
        BusinessType_Payment, BusinessType_Normal
    }

    // Weak keys: a run's outcome is kept while its token (held by the run's SenderResultModel) is.
    private static final Map<String, ResponseModel> responseModels = Collections.synchronizedMap(new WeakHashMap<String, ResponseModel>());

    public static BusinessResponseEntity executeRequest(BusinessRequestEntity requestEntity) {
        return CommRequestExecutor.sendRequest(requestEntity, requestEntity.getResponseClass());
    }

    public static void putResponseModel(String token, ResponseModel responseModel) {
        responseModels.put(token, responseModel);
    }

    public static ResponseModel getResponseModel(String token) {
        return responseModels.get(token);
    }

    /**
     * Payment services are the business line "31" of the service codes; null gives null.
     */
    public static BusinessTypeEnum getBusinessType(String serviceCode) {
        if (serviceCode == null) {
            return null;
        }
        return serviceCode.startsWith("31") ? BusinessTypeEnum.BusinessType_Payment : BusinessTypeEnum.BusinessType_Normal;
    }
}
