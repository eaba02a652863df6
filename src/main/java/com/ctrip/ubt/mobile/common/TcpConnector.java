/*
 * Keeps two TCP sockets to the collection servers, one for normal data and one for realtime data,
 * and sends byte payloads over them, reading back a short framed reply. A single shared instance
 * comes from the holder class, and its constructor reads the IP_LIST server list and resolves the
 * TCP_HOST name into hostIp. Each send calls an init method, which replaces a dead socket, then
 * connector, which picks a server and connects, then sendTcpReq. Failures are logged and reported
 * to ErrorCollection, and they close the socket so the next send starts on a fresh one.
 */
package com.ctrip.ubt.mobile.common;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.metric.ErrorCollection;
import com.ctrip.ubt.mobile.util.ConnectionIPByPing;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * TCP connector. Connect the TCP server in socket.
 */
public class TcpConnector {
    private static final String LOG_TAG = "UBTMobileAgent-" + TcpConnector.class.getSimpleName();
    private static final int CONNECT_TIMEOUT = 15000; //15s
    /**
     * Applied with setSoTimeout, so a read that waits longer than 30 seconds throws and sendTcpReq
     * closes the socket.
     */
    private static final int READ_TIMEOUT = 1000 * 30;  //30 Seconds

    private Socket normalSocket;  //the normal TCP scoket
    private Socket realTimeSocket;  //the realtime TCP scoket
    /**
     * Both stream fields are overwritten by each sendTcpReq call with the streams of whichever
     * socket is in use, and only that call reads them.
     */
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Comma-separated entries in host:port form, since socketConnect splits the chosen entry on
     * the colon. It is the empty string when the config is missing or blank.
     */
    private String tcpServerList; //the all TCP server list which get from the config
    /**
     * Zero makes the next connect prefer the resolved host or the ping-sorted server, and any
     * nonzero value switches to a random entry from tcpServerList. It is reset to zero on a
     * successful connect or when the socket is already alive.
     */
    private int connectCount = 0; //count of failed socket connect attempts
    /**
     * Resolved address of the TCP_HOST name, or empty when the name is unset or cannot be
     * resolved. It is only refreshed by getServerIPByHostName.
     */
    private String hostIp;

    public TcpConnector() {
        tcpConnectorInit();
    }

    /**
     * Holder idiom: INSTANCE is built, and the config read, the first time getInstance touches
     * this class.
     */
    public static class TcpConnectorHolder {
        private static TcpConnector INSTANCE = new TcpConnector();
    }

    public static TcpConnector getInstance() {
        return TcpConnectorHolder.INSTANCE;
    }

    /**
     * 初始化normalSocket.
     *
     * @return 全局共用Socket
     */
    public Socket initNormalSocket() {
        // A closed socket cannot connect again, so any socket that is not alive is replaced with a
        // fresh unconnected one, while a live one is kept for reuse.
        if (!socketIsAlive(normalSocket)) {
            this.normalSocket = new Socket();
            LogCatUtil.i(LOG_TAG, "normalsocket is null or normal socket is disconnect, so will new socket. socket hash is:" + normalSocket.hashCode());
        }

        return this.normalSocket;
    }

    /**
     * 初始化realTimeSocket.
     *
     * @return 实时Socket
     */
    public Socket initRealTimeSocke() {
        if (!socketIsAlive(realTimeSocket)) {
            this.realTimeSocket = new Socket();
            LogCatUtil.i(LOG_TAG, "realTimeSocket is null or realTimeSocket is disconnect, so will new socket. socket hash is:" + realTimeSocket.hashCode());
        }
        return realTimeSocket;
    }

    /**
     * 初始化连接IP和端口.
     */
    public void tcpConnectorInit() {
        getTcpServerList();
        this.getServerIPByHostName();
    }

    /**
     * 从配置中获取IP列表.
     */
    public void getTcpServerList() {
        tcpServerList = DispatcherContext.getInstance().getConfigString("IP_LIST", "");

        // Null or whitespace-only values become the empty string, so later checks only need to
        // test the length.
        if (tcpServerList == null || tcpServerList.trim().length() < 1) {
            tcpServerList = "";
        }

        LogCatUtil.i(LOG_TAG, "get the server ip list is:" + tcpServerList.toString());
    }

    /**
     * TCP的Server随机返回一个IP地址和端口，选择连接.
     *
     * @return TCP Server IP
     */
    public String randomSelectIpFromServerList() {
        String ipString = "";
        if (tcpServerList == null || tcpServerList.length() < 1) {
            LogCatUtil.e(LOG_TAG, "tcp ip list is null.");
            return "";
        }

        // Entries are not trimmed, so spaces around commas stay part of an entry. With three
        // entries, each is chosen with a chance of one third.
        String[] ips = tcpServerList.split(",");
        if (ips.length >= 1) {
            Random random = new Random();
            ipString = ips[random.nextInt(ips.length)];

        }
        return ipString;
    }

    public String getTCPHostName() {
        String ubtHostName = DispatcherContext.getInstance().getConfigString("TCP_HOST", "");
        LogCatUtil.e(LOG_TAG, "get config tcp host name is:" + ubtHostName);

        if (TextUtils.isEmpty(ubtHostName)) {
            return "";
        }

        return ubtHostName;
    }

    public String getServerIPByHostName() {

        // Cleared first, so a failed lookup leaves hostIp empty rather than holding an older
        // address.
        this.hostIp = "";

        String hostName = getTCPHostName();
        if (TextUtils.isEmpty(hostName)) {
            return this.hostIp;
        }

        try {
            // Blocking DNS lookup. Lookup failures and any other exceptions are both recorded,
            // with the message cut to 100 characters.
            InetAddress address = InetAddress.getByName(hostName);
            this.hostIp = address.getHostAddress();
        } catch (UnknownHostException e) {
            ErrorCollection.getInstance().putError("getServerIPByHostName", "HostName:" + hostName + " ErrMsg:" + handleErrorMessage(e.getMessage()));
            LogCatUtil.e(LOG_TAG, e.getMessage());
        } catch (Exception e) {
            ErrorCollection.getInstance().putError("getServerIPByHostName", "HostName:" + hostName + " ErrMsg:" + handleErrorMessage(e.getMessage()));
            LogCatUtil.e(LOG_TAG, "Can't resolved hostName: " + hostName + " to IP." + e.getMessage());
        }
        return this.hostIp;
    }


    public String getHostIpWithPort() {

        if (this.hostIp == null || "".equals(this.hostIp)) {
            return "";
        }

        String ipWithPort = "";

        // Production uses port 80 and every other environment uses 8080, so for a resolved address
        // H the candidate is H:80 or H:8080.
        if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
            ipWithPort = this.hostIp + ":80";
        } else {
            ipWithPort = this.hostIp + ":8080";
        }

        // The candidate is used only when that text appears in the configured list. contains
        // checks for a substring, not a whole entry.
        if (tcpServerList != null && !tcpServerList.isEmpty() && tcpServerList.contains(ipWithPort)) {
            return ipWithPort;
        }
        return "";
    }

    /**
     * 发送实时数据.
     *
     * @param msgData byte数据
     * @return 返回接收的Server端的响应byte数据
     */
    public byte[] sendRealTimeData(byte[] msgData) {
        // The return values of the init methods are not needed, because they also store the socket
        // in the field that connector and sendTcpReq read.
        initRealTimeSocke();
        if (connector(realTimeSocket)) {
            return sendTcpReq(realTimeSocket, msgData);
        }
        // Null means the connect failed. It is also the result when sendTcpReq gets no usable
        // reply.
        return null;
    }

    /**
     * 发送正常数据.
     *
     * @param msgData byte一般数据
     * @return byte
     */
    public byte[] sendNormalData(byte[] msgData) {
        initNormalSocket();
        if (connector(normalSocket)) {
            return sendTcpReq(normalSocket, msgData);
        }
        return null;
    }

    /**
     * 判断如果socket没有连接则进行连接操作，如果已连接则不处理.
     *
     * @param sock Socket
     * @return 是否连接成功
     */
    public boolean connector(Socket sock) {
        String connectIP = "";
        boolean isSuccess = true;
        // A server is chosen only when the socket is not alive. A live socket is reused and the
        // failure counter is reset.
        if (!socketIsAlive(sock)) {
            //第一次连接
            if (connectCount == 0) {
                //1. host优先
                String hostIP = getHostIpWithPort();
                // When no connect has failed since the last success, the resolved host is
                // preferred if it is in the configured list. Otherwise the first ping-sorted entry
                // is used, and connectIP stays empty if that list is null or empty.
                if (hostIP.length() >= 1) {
                    LogCatUtil.e(LOG_TAG, "host ip slected, connectIP is:" + hostIP);
                    connectIP = hostIP;
                } else {
                    //2. 按ping排序的IP
                    List<String> sortedList = ConnectionIPByPing.getInstance().getSortedPingIpList();
                    if (sortedList != null && !sortedList.isEmpty()) {
                        connectIP = sortedList.get(0);
                        LogCatUtil.i(LOG_TAG, "sorted ping ip slected, connectIP is:" + connectIP);
                    }
                }

            } else {
                // After one or more failures each attempt picks a random entry, so repeated
                // failures spread over the listed servers.
                connectIP = randomSelectIpFromServerList();
                LogCatUtil.i(LOG_TAG, "random ip slected, connectIP is:" + connectIP);
            }

            String tcpDebugIP = DebugUtil.getTCPDebugIP();
            // A non-empty debug IP overrides whichever server was picked, on every attempt.
            if (!TextUtils.isEmpty(tcpDebugIP)) {
                connectIP = tcpDebugIP;
            }

            // An empty connectIP also counts as a failure, because socketConnect returns false for
            // it. Example: the host fails and the count becomes 1, so the next call picks
            // randomly; a success then sets the count back to 0.
            if (!socketConnect(sock, connectIP)) {
                isSuccess = false;
                connectCount += 1;
            } else {
                connectCount = 0;
            }

            LogCatUtil.i(LOG_TAG, "socket is not alive, so will connect. connectIP is:" + connectIP);
        } else {
            LogCatUtil.i(LOG_TAG, "socket is alive, so use it. socket hash is:" + sock.hashCode());
            connectCount = 0;
        }

        return isSuccess;
    }

    /**
     * 连接socket.
     *
     * @param sock         Socket链接
     * @param connectionIp 连接IP
     * @return 是否连接成功
     */
    public boolean socketConnect(Socket sock, String connectionIp) {
        // Expects connectionIp as host:port. A missing or non-numeric port throws, and that is
        // handled like a failed connect.
        try {
            if (connectionIp == null || connectionIp.length() < 1) {
                LogCatUtil.i(LOG_TAG, "socketConnect server ip is null, so break.");
                return false;
            }
            // Options are set before connect. TCP_NODELAY turns off Nagle's algorithm, so small
            // payloads are written out at once.
            sock.setTcpNoDelay(true);
            sock.setSoTimeout(READ_TIMEOUT);

            String hostName = connectionIp.split(":")[0];
            int port = Integer.parseInt(connectionIp.split(":")[1]);

            sock.connect(new InetSocketAddress(hostName, port), CONNECT_TIMEOUT);
        } catch (Exception e) {
            //过滤connection switch连续发送问题, 5分钟发送一次
            if ((System.currentTimeMillis() - UBTInitiator.getInstance().getConnectErrTime()) >= (1000 * 60 * 5)) {
                // The trace event and the error report go out at most once per five minutes, timed
                // from the last report time stored in UBTInitiator. Logging and closing the socket
                // happen on every failure.
                HashMap<String, Object> extensionData = new HashMap<String, Object>();
                extensionData.put("ip", connectionIp);
                UBTMobileAgent.getInstance().trace("fx.ubt.mobile.socket.switch", extensionData);
                String errorMsg = this.handleErrorMessage(e.getMessage());
                ErrorCollection.getInstance().putError("socketConnect", "ServerIP:" + connectionIp + " ErrMsg:" + errorMsg);
                UBTInitiator.getInstance().setConnectErrTime(System.currentTimeMillis());
            }

            LogCatUtil.e(LOG_TAG, "Can't to connect the TCP server: " + connectionIp);
            // Closing the failed socket makes socketIsAlive false, so the next init call replaces
            // it with a new one.
            this.closeSocket(sock);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 发送数据操作.
     *
     * @param socket  这里是长连接，全局公用Socket，或者一个新建的实时Socket会话
     * @param bodyMsg 需要Byte数据
     * @return 返回响应byte数据
     */
    public byte[] sendTcpReq(Socket socket, byte[] bodyMsg) {
        byte[] response = null;
        try {
            //Send the socket request to TCP server
            outputStream = socket.getOutputStream();
            outputStream.write(bodyMsg);
            outputStream.flush();

            //Receive the response from TCP server
            inputStream = socket.getInputStream();

            // The reply frame holds a 4-byte version, then a 4-byte big-endian payload length,
            // then the payload. At most 32 payload bytes are taken as the response.
            int additionalDataLen = 32;
            byte[] messageBuffer = new byte[32];
            byte[] dataSize = new byte[4];
            byte[] versionByte = new byte[4];

            int readLen = inputStream.read(messageBuffer);
            // The first read may return fewer than 8 bytes, so reading continues until the 8-byte
            // header is in the buffer or the stream ends.
            while (readLen > 0 && readLen < 8) {
                int n = inputStream.read(messageBuffer, readLen, 8 - readLen);
                if (n < 0) {
                    break;
                }
                readLen += n;
            }
            // A first read of -1 means the stream ended before any byte arrived; that path closes
            // the socket and returns null.
            if (readLen >= 0) {
                System.arraycopy(messageBuffer, 0, versionByte, 0, 4);
                System.arraycopy(messageBuffer, 4, dataSize, 0, 4);

                int dataSizeBigEndian = NumberUtil.decodeIntBigEndian(dataSize, 0);
                int versionBigEndian = NumberUtil.decodeIntBigEndian(versionByte, 0);
                LogCatUtil.d(LOG_TAG, "Response the data version is: " + versionBigEndian + " ,length is: " + dataSizeBigEndian);
                // The payload length is capped at 32. Example: a length of 10 gives resdataLen 10,
                // and a length of 50 gives 32.
                int resdataLen = (dataSizeBigEndian < 32) ? dataSizeBigEndian : additionalDataLen;
                // Here the whole payload is already in the first read. With length 10 and readLen
                // 18, the 10 bytes at offset 8 are returned.
                if (readLen >= (8 + resdataLen)) {
                    response = new byte[resdataLen];
                    System.arraycopy(messageBuffer, (8), response, 0, resdataLen);
                } else {  //读取超过32字节的数据，再读一次
                    // Otherwise exactly the missing bytes are read. With length 10 and readLen 12,
                    // 4 payload bytes are in hand, 6 more are read, and the two parts are joined.
                    // A length of 32 or more always lands here, because the 32-byte buffer holds
                    // at most 24 payload bytes.
                    byte[] msgByte = new byte[resdataLen + 8 - readLen];
                    int readLen2 = 0;
                    while (readLen2 < msgByte.length) {
                        int n = inputStream.read(msgByte, readLen2, msgByte.length - readLen2);
                        if (n < 0) {
                            break;
                        }
                        readLen2 += n;
                    }
                    // If the stream ends before the missing bytes arrive, the response stays null.
                    if (readLen2 == msgByte.length) {
                        byte[] oldData = new byte[readLen - 8];
                        System.arraycopy(messageBuffer, (8), oldData, 0, readLen - 8);
                        response = NumberUtil.byteMerge(oldData, msgByte);
                    }
                    LogCatUtil.i(LOG_TAG, "Response the data length is: " + resdataLen + " ,is bigger than 24, so continue to read the (length-24)bytes data from the socket stream.");
                    // Every reply whose payload was not wholly in the first read is recorded along
                    // with its declared length.
                    ErrorCollection.getInstance().putError("sendTcpReq", "ErrMsg:Response the data bigEndianlength is:" + dataSizeBigEndian);
                    // The rest of the payload is left unread, so this socket cannot be reused.
                    if (dataSizeBigEndian > resdataLen) {
                        closeSocket(socket);
                    }
                }
            } else {
                LogCatUtil.i(LOG_TAG, "sendTcpReq inputstream.read length is:" + readLen + ";socket hash is:" + socket.hashCode());
                closeSocket(socket);
            }
        } catch (Throwable e) {
            // Any error, a read timeout included, closes the socket so the next send reconnects.
            // The result is null unless response was already set.
            closeSocket(socket);
            ErrorCollection.getInstance().putError("sendTcpReq", " ErrMsg:" + this.handleErrorMessage(e.getMessage()));
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
        return response;
    }


    /**
     * Null or blank messages become empty, and anything of 100 or more characters is cut to its
     * first 100, which keeps error reports short.
     */
    public String handleErrorMessage(String data) {
        String error = data;
        if (error != null && error.trim().length() >= 1) {
            if (error.length() >= 100) {
                error = error.substring(0, 100);
            }
        } else {
            error = "";
        }
        return error;
    }

    /**
     * 判断socket是否已经连接.
     *
     * @param socket Socket链接
     * @return 是否连接
     */
    public boolean socketIsAlive(Socket socket) {
        // A new Socket is not connected, and a closed one still reports isConnected as true, so
        // both checks are needed.
        return socket != null && !socket.isClosed() && socket.isConnected();
    }

    /**
     * 关闭Socket链接.
     *
     * @param socket Socket链接
     */
    public void closeSocket(Socket socket) {

        // The field holding the socket is not cleared. socketIsAlive reports the closed socket as
        // dead, and that is what triggers its replacement.
        if (socket != null) {
            int socketHashCode = socket.hashCode();
            try {
                socket.close();
            } catch (Exception e) {
                ErrorCollection.getInstance().putError("closeSocket", " ErrMsg:" + this.handleErrorMessage(e.getMessage()));
                LogCatUtil.e(LOG_TAG, e.getMessage());
            }
            LogCatUtil.i(LOG_TAG, "close socket, and set socket = null....socket hash is:" + socketHashCode);
        }
    }

    /**
     * Closes both sockets. The next send creates fresh ones through the init methods.
     */
    public void destoryAllSocket() {
        closeSocket(normalSocket);
        closeSocket(realTimeSocket);
    }
}
