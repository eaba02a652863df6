/*
 * Holds only the FinishListener callback type; nothing here has state or behaviour.
 */
package com.weltarex.bus.business.framework.view;

/**
 * 右滑关闭页面的回调
 */
public class SlideView {

    public interface FinishListener {
        /**
         * @return true: 页面已自行关闭
         */
        boolean onFinish();
    }
}
