package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.ServerExceptionDefine;

/**
 * One sender run: sends its requests one after another through the configured
 * ISOTPSenderBusiness and tells the callback after each. A callback may still change the next
 * request's bean, because that request is sent only after the callback returns. The run stops
 * at the first callback that returns false; then the ResponseModel is stored under the run's token.
 */
public class SenderTask implements Runnable {
    private final SenderResultModel resultModel;
    private final SenderCallBack callBack;
    private final BusinessRequestEntity[] requestEntityArr;
    private final BusinessResponseEntity[] responseEntityArr;

    SenderTask(SenderResultModel resultModel, SenderCallBack callBack, BusinessRequestEntity[] requestEntityArr) {
        this.resultModel = resultModel;
        this.callBack = callBack;
        this.requestEntityArr = requestEntityArr;
        this.responseEntityArr = new BusinessResponseEntity[requestEntityArr.length];
    }

    public BusinessRequestEntity[] getRequestEntityArr() {
        return requestEntityArr;
    }

    /**
     * Entries of requests not sent yet are null.
     */
    public BusinessResponseEntity[] getResponseEntityArr() {
        return responseEntityArr;
    }

    /**
     * The stored ResponseModel holds the code and text of the last response handled: 0 and ""
     * when it succeeded and the callback went on, 10001 when the callback turned the success down.
     */
    @Override
    public void run() {
        ISOTPSenderBusiness business = SOTPSenderConfig.instance().getSOTPSenderBusiness();
        ResponseModel responseModel = new ResponseModel();
        for (int i = 0; i < requestEntityArr.length; i++) {
            BusinessResponseEntity responseEntity = business.excuteData(requestEntityArr[i]);
            responseEntityArr[i] = responseEntity;
            responseModel.setErrorCode(responseEntity.getErrorCode());
            responseModel.setErrorInfo(responseEntity.getErrorInfo());

            boolean goOn;
            if (BusinessResponseEntity.RESPONSE_SUCCES.equals(responseEntity.getResponseState())) {
                goOn = callBack.senderSuccess(this, i);
                // A success the callback turns down ends the run as the server's refusal.
                if (!goOn) {
                    responseModel.setErrorCode(ServerExceptionDefine.EXP_FROM_SERVER_COMMON);
                }
            } else {
                goOn = callBack.senderFail(this, i);
            }
            if (!goOn) {
                break;
            }
        }
        business.putResponseModel(resultModel.getToken(), responseModel);
    }
}
