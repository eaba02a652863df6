/*
 * Ties the common response envelope to a Data payload, so parsing a check-ticket answer yields the
 * code, message and these four strings together.
 */
package com.weltarex.bus.business.model;

import com.weltarex.bus.business.framework.model.BusinessResponse;

/**
 * The /checkTicket answer: code 1 checked, 0 refused; msg is shown and spoken.
 */
public class CheckTicketModel extends BusinessResponse<CheckTicketModel.Data> {

    /**
     * Has getters only, so its fields are set by reflection when the JSON is parsed, and a missing
     * key leaves its field null.
     */
    public static class Data {
        private String fromStationName;
        private String passengerName;
        private String identityName;
        private String identityNo;

        public String getFromStationName() {
            return fromStationName;
        }

        public String getPassengerName() {
            return passengerName;
        }

        public String getIdentityName() {
            return identityName;
        }

        public String getIdentityNo() {
            return identityNo;
        }
    }
}
