/*
 * Each accepted connection runs the serve loop on its own daemon thread, reading one
 * length-prefixed frame at a time and writing exactly one reply before reading the next. A
 * six-byte frame whose first byte has a zero high nibble is echoed back as a pong; any other frame
 * is unwrapped, its head decoded by version, and its service code dispatched through the handlers
 * map. The reply is wrapped with the request's handle type and version. The handlers, clientIds,
 * received and heartbeats members are shared by all connection threads. A Failure becomes result
 * code 1, while any other exception ends and closes that connection.
 */
package replacement;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.json.JSONObject;

import ctrip.business.handle.Serialize;
import ctrip.business.handle.SerializeReader;
import ctrip.business.handle.SerializeWriter;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.business.model.header.Extention;
import ctrip.business.model.header.RequestHead;
import ctrip.business.model.header.ResponseHead;
import ctrip.business.model.header.SerializeCode;
import ctrip.business.util.ListUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.GzipUtil;
import ctrip.android.network.tcphttp.CtripAppHttpRequest;
import ctrip.android.network.tcphttp.CtripAppHttpRequestV2;
import ctrip.android.network.tcphttp.CtripAppHttpResponse;
import ctrip.android.network.tcphttp.CtripAppHttpResponseV2;
import okio.ByteString;

/**
 * Replacement for the SOTP gateway (the binary TCP service the app's SOTP client talks to), for
 * tests and the start on loopback. It reads the client's frames (8-digit length, 4-digit handle
 * type, 2-digit version, gzip and, for type 2, the EncodeUtil cipher; the fixed version 5 head or
 * the serialized version 6 head), answers heartbeats with a pong, creates client ids, carries the
 * HTTP-over-SOTP tunnel to a SoaServer (http), and hands any other service code to the handler
 * registered for it. It keeps a session cookie per client in the version 6 extensions. Run alone:
 * {@code java replacement.SotpServer [port...]}.
 */
public class SotpServer {

    /** One decoded request. */
    public static class Request {
        public String serviceCode;
        public String clientId;
        public String charset;
        public byte[] body;
        public List<Extention> extentions = new ArrayList<>();

        public <T> T read(Class<T> type) {
            return type.cast(Serialize.deserialize(body, type, charset));
        }
    }

    /** Answers one service code with a bean, or throws Failure. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An error answer: result code 1 with the code and message in the body. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Thrown by a handler to close the connection without an answer. */
    public static class Drop extends RuntimeException {
    }

    public static final String CLIENT_ID_CODE = "95000000";
    public static final String SESSION_COOKIE = "sotp_srv_session_id";

    public final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final Map<String, String> clientIds = new ConcurrentHashMap<>();
    public final List<Request> received = new java.util.concurrent.CopyOnWriteArrayList<>();
    public volatile int heartbeats;
    /** The HTTP service behind the tunnel. */
    public volatile SoaServer http;
    private final List<ServerSocket> serverSockets = new ArrayList<>();
    private final Random random = new Random();
    private long clientIdSerial = 10000000000L;

    /** Listens on each port given (0 picks a free one), as the gateway listens on every port of the client's lists. */
    public SotpServer(int... ports) throws IOException {
        for (int port : ports) {
            serverSockets.add(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        }
        handlers.put(CLIENT_ID_CODE, new Handler() {
            @Override
            public Object handle(Request request) {
                ClientIDResponse response = new ClientIDResponse();
                response.clientID = newClientId(request.read(ClientIDRequest.class).deviceID);
                return response;
            }
        });
        handlers.put(new CtripAppHttpRequest().getRealServiceCode(), new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                JSONObject carried = new JSONObject(request.read(CtripAppHttpRequest.class).body);
                SoaServer.Answer answer = forward(carried.getString("method"), carried.getString("url"),
                        new JSONObject(carried.optString("headers", "{}")), carried.optString("body", "").getBytes("UTF-8"));
                CtripAppHttpResponse response = new CtripAppHttpResponse();
                response.body = tunnelAnswer(answer, carried.getString("url"), new String(answer.body, "UTF-8"));
                return response;
            }
        });
        handlers.put(new CtripAppHttpRequestV2().getRealServiceCode(), new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                CtripAppHttpRequestV2 carried = request.read(CtripAppHttpRequestV2.class);
                JSONObject meta = new JSONObject(carried.metaData);
                SoaServer.Answer answer = forward(meta.getString("method"), meta.getString("url"),
                        new JSONObject(meta.optString("headers", "{}")), carried.bodyData.toByteArray());
                CtripAppHttpResponseV2 response = new CtripAppHttpResponseV2();
                response.body = tunnelAnswer(answer, meta.getString("url"), null);
                response.bodyData = ByteString.of(answer.body);
                return response;
            }
        });
        for (ServerSocket serverSocket : serverSockets) {
            acceptEach(serverSocket, "sotp-server", this::serve);
        }
    }

    /** Accepts connections on a daemon thread until the socket closes, serving each on a daemon thread of its own. */
    static void acceptEach(ServerSocket serverSocket, String name, Consumer<Socket> serve) {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread connection = new Thread(() -> serve.accept(socket), name + "-connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void close() throws IOException {
        for (ServerSocket serverSocket : serverSockets) {
            serverSocket.close();
        }
    }

    /**
     * Nine digits of the clock's seconds, then an eleven-digit serial that starts with 1: the
     * client (ClientID.isClientID20Format) refuses an id with a 0 at index 9.
     */
    private synchronized String newClientId(String deviceId) {
        String clientId = String.format("%09d%011d", System.currentTimeMillis() / 1000 % 1000000000L, clientIdSerial++);
        clientIds.put(clientId, deviceId);
        return clientId;
    }

    private static String tunnelAnswer(SoaServer.Answer answer, String url, String body) throws Exception {
        JSONObject headers = new JSONObject(answer.headers);
        headers.put("Status", String.valueOf(answer.status));
        return new JSONObject().put("headers", headers.toString()).put("url", url).putOpt("body", body).toString();
    }

    private SoaServer.Answer forward(String method, String url, JSONObject headerJson, byte[] body) throws Exception {
        Map<String, String> headers = new java.util.HashMap<>();
        for (java.util.Iterator<String> keys = headerJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            headers.put(key, headerJson.getString(key));
        }
        if (http == null) {
            throw new Failure(10001, "no HTTP service behind the tunnel");
        }
        return http.handle(method, url, headers, body);
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] lengthField = new byte[8];
                in.readFully(lengthField);
                byte[] frame = new byte[new SerializeReader(lengthField).readInt(8)];
                in.readFully(frame);
                byte[] answer = frame.length == 6 && (frame[0] & 0xF0) == 0 ? pong(frame) : answer(frame);
                out.write(answer);
                out.flush();
            }
        } catch (Drop | EOFException e) {
            // the client closed, or a handler asked to drop the connection
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private byte[] pong(byte[] ping) throws IOException {
        heartbeats++;
        SerializeWriter writer = new SerializeWriter(14);
        writer.writeInt(6, 8);
        writer.writeByteArr(ping, 6);
        return writer.toByteArr();
    }

    private byte[] answer(byte[] frame) throws Exception {
        SerializeReader prefix = new SerializeReader(frame);
        int handleType = prefix.readInt(4);
        int version = prefix.readInt(2);
        byte[] payload = ListUtil.subByteArr(frame, 6);
        payload = GzipUtil.uncompress(handleType == 2 ? EncodeUtil.Decode(payload) : payload);

        Request request = new Request();
        RequestHead head;
        int bodyStart;
        if (version == 6) {
            int headLength = new SerializeReader(payload).readInt(4);
            head = (RequestHead) Serialize.readMessage(ListUtil.subByteArr(payload, 4, headLength), RequestHead.class);
            bodyStart = 4 + headLength;
        } else {
            SerializeReader reader = new SerializeReader(payload);
            head = new RequestHead();
            head.serializeCode = SerializeCode.fromInt(reader.readInt(2));
            reader.readString(2 + 2 + 20);
            head.clientId = reader.readString(20);
            reader.readString(20 + 8 + 8 + 8);
            head.serviceCode = reader.readString(8);
            head.messageNumber = reader.readString(20);
            reader.readString(64);
            bodyStart = 182;
        }
        request.serviceCode = head.serviceCode;
        request.clientId = head.clientId;
        request.charset = head.serializeCode == SerializeCode.Normal ? "GBK" : "UTF-8";
        request.body = ListUtil.subByteArr(payload, bodyStart);
        request.extentions = head.extentionList;
        received.add(request);

        long start = System.currentTimeMillis();
        int resultCode = 0;
        byte[] body;
        try {
            Handler handler = handlers.get(request.serviceCode);
            if (handler == null) {
                throw new Failure(91002, "no service " + request.serviceCode);
            }
            body = Serialize.serialize(handler.handle(request), request.charset);
        } catch (Failure failure) {
            resultCode = 1;
            byte[] message = failure.getMessage().getBytes(request.charset);
            SerializeWriter writer = new SerializeWriter(22 + message.length, request.charset);
            writer.writeInt(failure.code, 10);
            writer.writeInt(0, 4);
            writer.writeInt(message.length, 4);
            writer.writeByteArr(message, message.length);
            body = writer.toByteArr();
        }

        byte[] responseHead;
        if (version == 6) {
            ResponseHead responseHead6 = new ResponseHead();
            responseHead6.serializeCode = head.serializeCode;
            responseHead6.responseCode = resultCode;
            responseHead6.serviceCode = head.serviceCode;
            responseHead6.messageNumber = head.messageNumber;
            responseHead6.clientId = head.clientId;
            responseHead6.isLast = true;
            responseHead6.extentionList.add(extention("x-service-call", String.valueOf((System.currentTimeMillis() - start) / 1000F)));
            if (!hasSession(head.extentionList)) {
                responseHead6.extentionList.add(extention(SESSION_COOKIE, Long.toHexString(random.nextLong())));
            }
            byte[] serialized = Serialize.writeMessage(responseHead6);
            SerializeWriter writer = new SerializeWriter(4);
            writer.writeInt(serialized.length, 4);
            responseHead = ListUtil.combineByteArr(writer.toByteArr(), serialized);
        } else {
            SerializeWriter writer = new SerializeWriter(73);
            writer.writeInt(head.serializeCode.getValue(), 2);
            writer.writeInt(resultCode, 2);
            writer.writeString("", 20);
            writer.writeString(head.serviceCode, 8);
            writer.writeString(head.messageNumber, 20);
            writer.writeString(head.clientId, 20);
            writer.writeInt(1, 1);
            responseHead = writer.toByteArr();
        }
        byte[] data = GzipUtil.compress(responseHead, body);
        if (handleType == 2) {
            data = EncodeUtil.Encode(data);
        }
        SerializeWriter writer = new SerializeWriter(14);
        writer.writeInt(data.length + 6, 8);
        writer.writeInt(handleType, 4);
        writer.writeInt(version, 2);
        return ListUtil.combineByteArr(writer.toByteArr(), data);
    }

    private static boolean hasSession(List<Extention> extentions) {
        for (Extention extention : extentions) {
            if (extention.Key.contains("_session_")) {
                return true;
            }
        }
        return false;
    }

    private static Extention extention(String key, String value) {
        Extention extention = new Extention();
        extention.Key = key;
        extention.Value = value;
        return extention;
    }

    public static void main(String[] args) throws Exception {
        int[] ports = new int[Math.max(args.length, 1)];
        for (int i = 0; i < args.length; i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        SotpServer server = new SotpServer(ports);
        for (ServerSocket serverSocket : server.serverSockets) {
            System.out.println("SOTP server on 127.0.0.1:" + serverSocket.getLocalPort());
        }
        Thread.currentThread().join();
    }
}
