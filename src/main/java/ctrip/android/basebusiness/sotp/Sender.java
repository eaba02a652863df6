package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Base of the SOTP senders. A sender method makes a SenderResultModel, starts its requests with
 * senderService and returns the model at once; the requests run on a background thread, and the
 * callbacks are called on that thread.
 */
public abstract class Sender {

    /**
     * The token is the sender name with the time in ms and ns, so each run gets its own.
     */
    protected SenderResultModel createSenderResult(String senderName) {
        return new SenderResultModel(senderName + "_" + System.currentTimeMillis() + "_" + System.nanoTime());
    }

    /**
     * The requests are sent in the order given, each after the callback for the one before.
     */
    protected void senderService(SenderResultModel resultModel, SenderCallBack callBack, BusinessRequestEntity... requestEntities) {
        ThreadUtils.runOnBackgroundThread(new SenderTask(resultModel, callBack, requestEntities));
    }
}
