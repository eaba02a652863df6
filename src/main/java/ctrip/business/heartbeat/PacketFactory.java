/*
 * Builds and reads heartbeat packets, and reads the heartbeat switch and interval from CommConfig.
 * createPacket emits a two-byte header whose first byte has zero as the version in its upper four
 * bits, followed by the sequence bytes. parse accepts only six-byte arrays of version zero.
 */
package ctrip.business.heartbeat;

import ctrip.business.comm.CommConfig;
import ctrip.business.util.ListUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class PacketFactory {
    private AtomicInteger counter = new AtomicInteger(10000);
    public static Packet parse(byte[] data) {
        if (data == null || data.length != 6)
            return null;
        byte header = data[0];
        // Keeps the upper four bits: a first byte of 0x10 gives version 1 and is rejected, while
        // 0x0F gives 0 and passes.
        int version = (header & 0xf0)>>4;
        if (version != 0) {
            return null;
        } else {
            Packet packet = new Packet();
            packet.data = data;
            packet.sequence = ListUtil.fromByteArray(ListUtil.subByteArr(data, 2));
            return packet;
        }
    }

    public Packet createPacket() {
        // 两字节包头，首字节高4位为版本号
        byte[] header = new byte[2];
        header[0] = 0;
        // Sequences start at 10001 because the counter begins at 10000. Once a sequence reaches
        // Integer.MAX_VALUE - 1 the counter goes back to 10000, but that sequence is still used
        // for this packet.
        int sequence = counter.addAndGet(1);
        if ( sequence >= Integer.MAX_VALUE - 1) {
            counter.set(10000);
        }

        byte[] data = ListUtil.combineByteArr(header, ListUtil.toBytes(sequence));
        Packet packet = new Packet();
        packet.sequence = sequence;
        packet.data = data;
        return packet;
    }

    public static boolean isHeartBeatEnabled() {
        if (CommConfig.getInstance().getSOTPSwitchProvider()!= null
                && CommConfig.getInstance().getSOTPSwitchProvider().isHeatBeatOpen())
            return true;
        else
            return false;
    }

    public static long getHeartBeatInterval() {
        if (CommConfig.getInstance().getSOTPSwitchProvider() == null
                ||  CommConfig.getInstance().getSOTPSwitchProvider().heatBeatInteval() < 0) {
            return 15000;
        } else {
            // The provider value is in seconds, so 20 becomes 20000 ms. A null provider or a
            // negative value gives 15000, and 0 passes through as 0.
            return CommConfig.getInstance().getSOTPSwitchProvider().heatBeatInteval() * 1000L;
        }
    }
}
