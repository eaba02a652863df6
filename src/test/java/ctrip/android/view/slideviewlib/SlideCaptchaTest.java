/*
 * Runs the slide captcha flows against the captcha service on the local HTTP test server. A CRN
 * page's User.slideCheck call shows the slider dialog, and simulated drags decide the answer sent
 * back to JS. The text captcha goes through a risk check, a refresh and two verify attempts via
 * CheckLoginManager. setUp points the captcha base URL at the server, gives SlideUtil the
 * service's AES key and fills the request model SlideUtil holds. The service's pending map, keyed
 * by rid, lets the tests wait for a check to open and see it closed.
 */
package ctrip.android.view.slideviewlib;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.CRNTestSupport;
import ctrip.android.view.slideviewlib.manager.CheckLoginManager;
import ctrip.android.view.slideviewlib.util.AESEncrypt;
import ctrip.android.view.slideviewlib.util.SlideUtil;
import replacement.CaptchaService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The slide captcha against the captcha stand-in: the dialog's risk check and slider verify, the
 * CRN User plugin's slideCheck reaching it from a CRN page, and the text check refreshed and answered.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideCaptchaTest {
    private CaptchaService captcha;

    @Before
    public void setUp() throws Exception {
        HttpTestSupport.start();
        // Set before any captcha request, so the requests go to this server's port.
        System.setProperty("captcha.base.url", "http://127.0.0.1:" + HttpTestSupport.server.port());
        captcha = HttpTestSupport.server.captcha;
        // The value the service checks slider drags against; the drags below end at 61 and at 20.
        captcha.answer = 62;
        // Encrypts with the service's own key, so the messages sent decrypt on the service side.
        SlideUtil.setAesUtil(new AESEncrypt(captcha.key));
        // Fills the model that SlideUtil returns, since the slideCheck test passes only appid and
        // businessSite itself.
        CheckLoginManager.CheckLoginRequestModel model = SlideUtil.getRequestModel();
        model.appid = "5133";
        model.business_site = "bus_login";
        model.version = "1.0";
        model.dimensions = "{\"screen\":\"1080x1920\"}";
    }

    @Test
    public void userSlideCheckFromACrnPageAnswersJsWithTheTokenAndRidOrTheFailure() throws Exception {
        CRNBaseActivity page = CRNTestSupport.openPage();
        ReactContext context = CRNBaseFragment.getCRNBaseFragment(page).getReactInstanceManager().getCurrentReactContext();
        WritableNativeMap params = new WritableNativeMap();
        params.putString("appid", "5133");
        params.putString("businessSite", "bus_login");

        CRNTestSupport.Answers answers = CRNTestSupport.call(context, "User", "slideCheck", params);
        // The risk check opens one pending rid on the service, which the test reads back before
        // dragging.
        HttpTestSupport.await(() -> captcha.pending.size() == 1);
        String rid = captcha.pending.keySet().iterator().next();
        // The drag ends at 61 against the answer 62, and JS is answered with success, the rid read
        // above and a non-empty token.
        drag(page, 5, 30, 61);
        HttpTestSupport.await(() -> !answers.isEmpty());
        ReadableMap answer = (ReadableMap) answers.get(0)[1];
        assertEquals("success", answer.getString("result"));
        assertEquals(rid, answer.getString("rid"));
        assertFalse(answer.getString("token").isEmpty());

        CRNTestSupport.Answers refused = CRNTestSupport.call(context, "User", "slideCheck", params);
        // The count is 1 again, so the rid solved above was removed and a new check opened.
        HttpTestSupport.await(() -> captcha.pending.size() == 1);
        // Ending at 20 gets the result fail.
        drag(page, 5, 20);
        HttpTestSupport.await(() -> !refused.isEmpty());
        assertEquals("fail", ((ReadableMap) refused.get(0)[1]).getString("result"));
    }

    @Test
    public void aTextCheckIsRefreshedAndAnsweredWithItsText() throws Exception {
        // The text the service expects; the loop below sends a wrong variant first.
        captcha.text = "8K3P";
        CheckLoginManager.CheckLoginRequestModel model = new CheckLoginManager.CheckLoginRequestModel();
        model.appid = "5133";
        model.business_site = "bus_login";
        model.version = "1.0";
        // Signed over verify_msg, dimensions and extend_param as this fresh model holds them, with
        // empty strings as the last two inputs.
        model.sign = SlideUtil.getMd5Sign(model.verify_msg, model.dimensions, model.extend_param, "", "");
        List<CheckLoginManager.CheckLoginBaseResponse> responses = new CopyOnWriteArrayList<>();
        // CopyOnWriteArrayList lets the callbacks append from their own thread while await reads
        // the size; the risk check's result field is the rid used next.
        CheckLoginManager.getInstance().sendRiskInspect(model, responses::add);
        HttpTestSupport.await(() -> responses.size() == 1);
        model.rid = responses.get(0).result;
        CheckLoginManager.getInstance().sendRefreshText(model, responses::add);
        HttpTestSupport.await(() -> responses.size() == 2);
        String rid = responses.get(1).result;
        // After the refresh only the new rid is pending, so the refresh replaced the first check.
        assertEquals(Collections.singleton(rid), captcha.pending.keySet());

        model.rid = rid;
        for (String said : new String[]{"8K3B", "8K3P"}) {
            // verify_msg changes on each attempt, so the sign is computed again over the new
            // value.
            model.verify_msg = SlideUtil.encrypt(said);
            model.sign = SlideUtil.getMd5Sign(model.verify_msg, model.dimensions, model.extend_param, "", "");
            // Captured before sending, so the lambda waits for exactly one more response.
            int answered = responses.size();
            CheckLoginManager.getInstance().sendVerifyText(model, responses::add);
            HttpTestSupport.await(() -> responses.size() == answered + 1);
        }
        // Responses 2 and 3 belong to the wrong and right attempts, and the right one leaves no
        // rid pending.
        assertEquals(CaptchaService.WRONG_ANSWER, responses.get(2).code);
        assertEquals(0, responses.get(3).code);
        assertTrue(captcha.pending.isEmpty());
    }

    /** Drags the slider shown over the activity through these positions and lets go. */
    private static void drag(Activity activity, int... xs) {
        // The dialog is looked up by the tag SlideDialog in the activity's framework fragment
        // manager.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SlideDialog");
        SeekBar slider = find(dialog.getDialog().getWindow().getDecorView());
        // Calls the listener directly with fromUser true, so each position counts as a user drag
        // without any touch events.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        for (int x : xs) {
            listener.onProgressChanged(slider, x, true);
        }
        listener.onStopTrackingTouch(slider);
    }

    /**
     * Depth-first search that returns the first SeekBar in the tree, or null when there is none;
     * the loop condition checks instanceof, so a plain view skips the loop.
     */
    private static SeekBar find(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
