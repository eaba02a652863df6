package replacement;

import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.Package;
import com.squareup.wire.Wire;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ctrip.foundation.util.GzipUtil;

/**
 * Replacement for the UBT collector, the TCP service that the tracking agent sends its records
 * to, for tests and the start on loopback. It reads the agent's frames (big-endian version and
 * length, then a MobData), decrypts (AESCipherUtil's key) and gunzips the data, parses the
 * Package with the agent's own Wire classes, keeps the packages it received, and answers each
 * frame with a version 1 reply of one byte. {@code dropNext} frames are read and then dropped
 * with the connection, unanswered and not kept. Run alone: {@code java replacement.UbtCollector [port]}.
 */
public class UbtCollector {
    public final List<Package> packages = new CopyOnWriteArrayList<>();
    public volatile int dropNext;
    private final ServerSocket server;

    public UbtCollector(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        SotpServer.acceptEach(server, "UbtCollector", this::serve);
    }

    /** "127.0.0.1:port", an IP_LIST entry. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (dropNext > 0) {
                    dropNext--;
                    break;
                }
                packages.add(read(payload));
                out.writeInt(1);
                out.writeInt(1);
                out.writeByte(1);
                out.flush();
            }
        } catch (Exception e) {
            // the agent closed the connection, or sent what can't be read
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Package read(byte[] payload) throws Exception {
        Wire wire = new Wire();
        MobData mobData = wire.parseFrom(payload, MobData.class);
        Cipher cipher = Cipher.getInstance(AESCipherUtil.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESCipherUtil.KEY, "AES"), new IvParameterSpec(AESCipherUtil.IV));
        return wire.parseFrom(GzipUtil.uncompress(cipher.doFinal(mobData.data.toByteArray())), Package.class);
    }

    public static void main(String[] args) throws Exception {
        UbtCollector collector = new UbtCollector(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("UBT collector on " + collector.address());
        Thread.currentThread().join();
    }
}
