package ctrip.business.comm;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.network.NetworkConfigManager;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.CtripBusinessBean;
import replacement.SotpServer;

/**
 * Runs the SOTP client against the replacement SOTP server on loopback, set up as
 * NetworkConfigManager.init sets it up. Each test class runs in a JVM of its own, so the
 * addresses below are read when the network classes first load.
 */
public abstract class SotpTestBase {

    public static class EchoRequest extends CtripBusinessBean {
        public String text = "";
        public int times;

        public EchoRequest() {
            realServiceCode = "22000101";
        }
    }

    public static class EchoResponse extends CtripBusinessBean {
        public String text = "";
        public List<String> parts = new ArrayList<>();
    }

    static SotpServer server;
    static final AtomicInteger drops = new AtomicInteger();
    static volatile long delay;

    static String serverIps;

    @Before
    public void initNetwork() throws Exception {
        drops.set(0);
        delay = 0;
        HttpTestSupport.start(serverIps);
        server = HttpTestSupport.sotp;
        server.handlers.put("22000101", ECHO);
    }

    /** The echo service: the text the given times, a failure for negative times, after the delay and the drops asked for. */
    static final SotpServer.Handler ECHO = new SotpServer.Handler() {
        @Override
        public Object handle(SotpServer.Request request) throws Exception {
            if (drops.getAndDecrement() > 0) {
                throw new SotpServer.Drop();
            }
            Thread.sleep(delay);
            EchoRequest echo = request.read(EchoRequest.class);
            if (echo.times < 0) {
                throw new SotpServer.Failure(echo.times == -1 ? 886886 : 20001, "今日无此班次");
            }
            EchoResponse response = new EchoResponse();
            for (int i = 0; i < echo.times; i++) {
                response.text += echo.text;
                response.parts.add(echo.text + i);
            }
            return response;
        }
    };

    static BusinessRequestEntity echo(String text, int times) {
        EchoRequest request = new EchoRequest();
        request.text = text;
        request.times = times;
        BusinessRequestEntity entity = BusinessRequestEntity.getInstance();
        entity.setRequestBean(request);
        entity.setResponseClass(EchoResponse.class);
        entity.setTimeoutInterval(5000);
        return entity;
    }
}
