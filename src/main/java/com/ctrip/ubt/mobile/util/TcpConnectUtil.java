package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.mobile.common.TcpConnector;

import java.net.Socket;

/**
 * A one-off connection to the collector, for when the long connection is off: it picks the
 * address as TcpConnector does and is closed after its one request.
 */
public class TcpConnectUtil {
    private final Socket socket = new Socket();

    public boolean createConnection() {
        return TcpConnector.getInstance().connector(socket);
    }

    public byte[] sendTcpReq(byte[] data) {
        byte[] response = TcpConnector.getInstance().sendTcpReq(socket, data);
        TcpConnector.getInstance().closeSocket(socket);
        return response;
    }
}
