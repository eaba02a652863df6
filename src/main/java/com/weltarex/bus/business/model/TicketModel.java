/*
 * Holds one passenger's ticket, read-only: the name, identity document type and number, and the
 * check state as both text and code.
 */
package com.weltarex.bus.business.model;

/**
 * A ticket of an order; checkStatusCode 1 is unchecked, 2 checked.
 */
public class TicketModel {

    private String passengerName;
    private String identityName;
    private String identityNo;
    /**
     * Text and code come separately from the answer; nothing here keeps them in step.
     */
    private String checkStatus;
    private int checkStatusCode;

    public String getPassengerName() {
        return passengerName;
    }

    public String getIdentityName() {
        return identityName;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public int getCheckStatusCode() {
        return checkStatusCode;
    }
}
