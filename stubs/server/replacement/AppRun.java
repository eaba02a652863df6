package replacement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in this host (not the app's code): brings up the replacement SOA, SOTP, UBT
 * and bus servers on loopback with their seed data, points the app at them with the build's
 * settings, launches WelcomeActivity under Robolectric with the manifest's BussinessApplication and
 * runs the main looper; each activity the app starts is opened as the system would. Every screen
 * it reaches is written as a PNG to target/screens/ and named with its activity and fragments on
 * the console. Arguments: seconds to run [phone password]: with an account, it types it into the
 * login screen and taps login, as a driver does. Run:
 * {@code mvn -B -ntp test-compile exec:exec -Dexec.executable=java -Dexec.classpathScope=test -Dexec.args="-classpath %classpath replacement.AppRun 30 13800000000 secret12"}
 */
public class AppRun {

    public static void main(String[] args) throws Exception {
        // handed to the run through properties: Robolectric loads this class again in its sandbox
        System.setProperty("run.seconds", args.length > 0 ? args[0] : "30");
        if (args.length > 2) {
            System.setProperty("run.phone", args[1]);
            System.setProperty("run.password", args[2]);
        }
        String[][] settings = {
                {"robolectric.usePreinstrumentedJars", "false"},
                {"soa.base.url", "http://127.0.0.1:38080/restapi/soa2/"},
                {"sotp.server.ip", "127.0.0.1"}, {"sotp.server.ips", "127.0.0.1"}, {"sotp.server.port", "38443"}, {"sotp.async.ports", "38443,38444,38445"},
                {"sotp.global.ips", "127.0.0.1"}, {"sotp.oversea.ips", "127.0.0.3"}, {"sotp.special.ip", "127.0.0.1"},
                {"ubt.ip.list", "127.0.0.1:38081"}, {"ubt.tcp.host", "127.0.0.1"},
                {"captcha.base.url", "http://127.0.0.1:38080"}, {"captcha.uat.url", "http://127.0.0.1:38080"},
                {"google.map.ping.host", "127.0.0.1"}, {"server.date.url", "http://127.0.0.1:9"},
                {"push.server.host", "127.0.0.1"}, {"push.server.port", "9"}};
        for (String[] setting : settings) {
            System.setProperty(setting[0], setting[1]);
        }
        Result result = new JUnitCore().run(Screens.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screens {

        /** The servers start in the sandbox (their JSON library reads Android's properties), before the app. */
        @BeforeClass
        public static void startServers() throws Exception {
            SoaServer soa = new SoaServer(38080);
            new SotpServer(38443, 38444, 38445).http = soa;
            new UbtCollector(38081);
            BusServer bus = new BusServer(0);
            for (String name : new String[]{"bus.base.url", "bus.manager.url", "bus.pages.url"}) {
                System.setProperty(name, bus.baseUrl());
            }
            System.out.println("bus server " + bus.baseUrl() + ", seed accounts in stubs/server/bus-seed.json");
        }

        @Test
        public void run() throws Exception {
            File dir = new File("target/screens");
            dir.mkdirs();
            Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            String phone = System.getProperty("run.phone");
            String shown = "";
            boolean typed = false;
            int count = 0;
            long end = System.currentTimeMillis() + Long.getLong("run.seconds") * 1000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    current = (Activity) Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    continue;
                }
                if (phone != null && !typed && current.findViewById(R.id.tv_login) != null) {
                    ((TextView) current.findViewById(R.id.et_tel_input)).setText(phone);
                    ((TextView) current.findViewById(R.id.et_pwd_input)).setText(System.getProperty("run.password"));
                    current.findViewById(R.id.tv_login).performClick();
                    typed = true;
                }
                String screen = describe(current);
                if (!screen.equals(shown)) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    shown = screen;
                    File png = new File(dir, String.format("%02d-%s.png", ++count, current.getClass().getSimpleName()));
                    save(current.getWindow().getDecorView(), png);
                    System.out.println(screen + " -> " + png);
                }
            }
        }

        static String describe(Activity activity) {
            List<String> names = new ArrayList<>();
            if (activity instanceof FragmentActivity) {
                collect(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), names);
            }
            return activity.getClass().getSimpleName() + " " + names;
        }

        static void collect(List<Fragment> fragments, List<String> names) {
            for (Fragment fragment : fragments) {
                if (fragment.isAdded() && !fragment.isHidden() && fragment.getUserVisibleHint()) {
                    names.add(fragment.getClass().getSimpleName());
                    collect(fragment.getChildFragmentManager().getFragments(), names);
                }
            }
        }

        static void save(View view, File png) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
