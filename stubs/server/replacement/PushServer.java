package replacement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Replacement for the push server of the framework's own long-connection push (push v1,
 * {@code ctrip.android.pushsdk.connect.LongConnection}), for tests and the start on loopback. It
 * speaks that class's protocol, one JSON object a line: it keeps each client that registers with
 * its ACID and app id, answers the registration with the heartbeat interval and each heartbeat
 * with one, and sends a message to a registered client when {@link #send} is called. Run alone:
 * {@code java replacement.PushServer [port]}; then each line "ACID TEXT" on standard input sends
 * TEXT to that client as a message whose payload is {"msg":TEXT}.
 */
public class PushServer {

    /** One registered client. */
    public static class Client {
        public final String acid;
        public final String appId;
        public final AtomicInteger heartbeats = new AtomicInteger();
        private final Writer out;

        Client(String acid, String appId, Writer out) {
            this.acid = acid;
            this.appId = appId;
            this.out = out;
        }

        synchronized void write(JSONObject packet) throws IOException {
            out.write(packet.toString() + "\n");
            out.flush();
        }
    }

    /** The interval given to clients at registration, in ms; 0 leaves them at their default. */
    public volatile long heartbeatInterval;

    public final Map<String, Client> clients = new ConcurrentHashMap<>();

    private final ServerSocket serverSocket;

    public PushServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        SotpServer.acceptEach(serverSocket, "PushServer", this::serve);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Sends a message to a registered client; false when none is registered under that ACID. */
    public boolean send(String acid, String title, String body, String ext) throws Exception {
        Client client = clients.get(acid);
        if (client == null) {
            return false;
        }
        client.write(new JSONObject().put("type", "message").put("mid", UUID.randomUUID().toString())
                .put("title", title).put("body", body).put("ext", ext));
        return true;
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        Client client = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject packet = new JSONObject(line);
                String type = packet.optString("type");
                if ("register".equals(type)) {
                    client = new Client(packet.getString("acid"), packet.optString("appId"), out);
                    clients.put(client.acid, client);
                    client.write(new JSONObject().put("type", "registered").put("heartbeat", heartbeatInterval));
                } else if ("heartbeat".equals(type) && client != null) {
                    client.heartbeats.incrementAndGet();
                    client.write(new JSONObject().put("type", "heartbeat"));
                }
            }
        } catch (Exception e) {
            // the client went away
        }
        if (client != null) {
            clients.remove(client.acid, client);
        }
    }

    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("PushServer on 127.0.0.1:" + server.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.split(" ", 2);
            if (parts.length == 2) {
                System.out.println(server.send(parts[0], null, parts[1], new JSONObject().put("msg", parts[1]).toString())
                        ? "sent" : "not registered");
            }
        }
    }
}
