/*
 * Pairs a heartbeat sequence number with the raw bytes that carry it.
 */
package ctrip.business.heartbeat;

public class Packet {
    public int sequence;
    public byte[] data;
}
