package com.weltarex.bus.business.model.mainpage;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.util.List;

/**
 * The notice row of the home feed: the notices it flips through.
 */
public class NotifyEntity extends BusinessResponse<List<NotifyEntity.InnerNotifyEntityItem>> implements BaseEntity {

    public static class InnerNotifyEntityItem {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
