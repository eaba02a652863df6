/*
 * Holds one order of the passenger list: how many tickets it has, the contact phone, the station
 * it goes to and its tickets, all read-only.
 */
package com.weltarex.bus.business.model;

import java.util.List;

/**
 * An order of the passenger list with its tickets.
 */
public class OrderModel {

    /**
     * Stored as the answer gives it; nothing here counts it from ticketList, so it is read on its
     * own.
     */
    private int ticketCount;
    private String contactPhone;
    private String toStationName;
    private List<TicketModel> ticketList;

    public int getTicketCount() {
        return ticketCount;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getToStationName() {
        return toStationName;
    }

    public List<TicketModel> getTicketList() {
        return ticketList;
    }
}
