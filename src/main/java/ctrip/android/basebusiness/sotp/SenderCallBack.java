package ctrip.android.basebusiness.sotp;

/**
 * Told after each request of a sender run, with the run and the request's index. The returned
 * value decides the run: true goes on to the next request, false ends the run as failed.
 */
public interface SenderCallBack {
    boolean senderSuccess(SenderTask senderTask, int index);

    boolean senderFail(SenderTask senderTask, int index);
}
