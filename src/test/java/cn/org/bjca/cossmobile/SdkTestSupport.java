/*
 * Base for every SDK test. Before each test it resets the SDK's static singletons, starts
 * RegistrationServer on a free local port, builds a plain host Activity and points
 * Config.ServerAddr at the server. The helpers act as host app and user: they start SDK
 * activities, send bridge calls, and click shuffled keyboard keys and alert buttons. They wait by
 * idling Robolectric's main looper while real HTTP threads answer. The crypto helpers rebuild
 * certificates and check SM2 signatures with Bouncy Castle.
 */
package cn.org.bjca.cossmobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.org.bjca.cossmobile.activity.ApplyCertActivity;
import cn.org.bjca.cossmobile.constants.Config;
import cn.org.bjca.cossmobile.database.CertDBDao;
import cn.org.bjca.cossmobile.database.CertDBHelper;
import cn.org.bjca.cossmobile.keyboard.KeyBoardConsts;
import cn.org.bjca.cossmobile.keyboard.KeyBoardUtil;
import cn.org.bjca.cossmobile.result.ApplyCertResult;
import cn.org.bjca.cossmobile.view.CustomDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ra.RegistrationServer;

/**
 * Starts the registration server stand-in on 127.0.0.1 for each test, points the SDK at it, and
 * drives the SDK as a host app and its user would: page bridge calls, keyboard clicks, dialog buttons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    static final String PHONE = "13800000001";
    static final String PIN = "135790";
    /**
     * getBytes uses the platform default charset on both sides, so signing and verifying see the
     * same bytes.
     */
    static final byte[] MESSAGE = "登录报文".getBytes();

    RegistrationServer server;
    Activity host;
    CoSSMobileSDK sdk;

    @Before
    public void startSdk() throws Exception {
        // the SDK keeps these in statics; each test starts as a fresh process would
        clearStatic(CoSSMobileSDK.class, "instance");
        clearStatic(CertDBDao.class, "dataBaseDao");
        clearStatic(CertDBHelper.class, "databaseHelper");
        Config.ServerAddr.clear();
        // Port 0 lets the system pick a free port; serverAddress reads the real one back.
        server = new RegistrationServer(0, Paths.get("stubs/server/users.txt"));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // getInstance must come after the clear because it fills the address list from the assets;
        // useServers then replaces that entry with the local server.
        sdk = CoSSMobileSDK.getInstance(host);
        useServers(serverAddress());
    }

    /**
     * Reflection nulls a private static field; a renamed field makes setup fail with
     * NoSuchFieldException.
     */
    static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        // Stopping the server frees its port and threads before the next test starts its own.
        server.stop();
    }

    String serverAddress() {
        return "http://127.0.0.1:" + server.getPort();
    }

    static String deadAddress() throws Exception {
        // The port is bound and released at once by try-with-resources, so connections to it are
        // normally refused, though another process could take the port in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Replaces the whole list in argument order, which is the order in which the login test shows
     * the SDK trying addresses.
     */
    static void useServers(String... addresses) {
        Config.ServerAddr.clear();
        for (String address : addresses) {
            Config.ServerAddr.add(address);
        }
    }

    /** Runs the main looper, and lets the HTTP threads answer, until condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds of real time, after which the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round runs 50 ms of main-looper time, so posted and delayed UI tasks fire, then
            // sleeps 10 ms of real time so HTTP threads can deliver; the condition is checked
            // between the two.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static <T> T await(AtomicReference<T> result) {
        // A null reference means "not yet", so a callback that delivered null would time out here.
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    static WebView webView(Activity activity) {
        // The WebView is taken as the first child of the content view; a different layout would
        // break every page helper.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String lastUrl(Activity activity) {
        // The last loaded URL includes javascript: calls, so after a push into the page it no
        // longer names the page itself.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    <T extends Activity> T startedActivity(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity is built once;
        // setup runs the create, start and resume steps.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    ApplyCertActivity startApply(AtomicReference<ApplyCertResult> result) {
        // Assumes applyCert starts its activity before returning, unlike modifyPin.
        sdk.applyCert(host, result::set);
        return startedActivity(ApplyCertActivity.class);
    }

    /** Applies for a certificate for a phone that has no certificate yet: the pages' bridge calls, code and PIN twice. */
    ApplyCertResult applyCert(String phone, String pin) {
        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        ApplyCertActivity activity = startApply(result);
        activity.transmit("", "inputNumber", phone);
        waitUntil(() -> lastUrl(activity).endsWith("active_pin.html"));
        activity.transmit("", "activeUser", "{\"otp\":\"" + server.verifyCode(phone) + "\",\"pinOne\":\"" + pin
                + "\",\"pinTwo\":\"" + pin + "\"}");
        return await(result);
    }

    static boolean keyboardShown() {
        // Shown means the keyboard's static window exists and is showing; a dismissed window left
        // in the field counts as hidden.
        return KeyBoardUtil.keyBoardWindow != null && KeyBoardUtil.keyBoardWindow.isShowing();
    }

    static View keyboard() {
        waitUntil(SdkTestSupport::keyboardShown);
        return KeyBoardUtil.keyBoardWindow.getContentView();
    }

    /** Clicks each digit's button, found by its (shuffled) label. */
    static void typeDigits(String digits) {
        View keyboard = keyboard();
        // A digit with no matching label is skipped silently, which leaves a shorter entry than
        // the string given.
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < 10; i++) {
                Button button = keyboard.findViewById(KeyBoardConsts.kb_id_zeroth_btn + i);
                if (button.getText().toString().equals(String.valueOf(digit))) {
                    button.performClick();
                    break;
                }
            }
        }
        // Clicks may post work to the main looper, so it is idled for 200 ms before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static CustomDialog alert() {
        // Only the newest dialog counts, and only if it is a CustomDialog that is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    /** All the texts that the shown alert holds. */
    static String alertText() {
        return texts(alert().getWindow().getDecorView());
    }

    static void clickAlert(String label) {
        Dialog dialog = alert();
        find(dialog.getWindow().getDecorView(), label).performClick();
    }

    static String texts(View view) {
        // Walks depth-first and prefixes each child's text with '|'; e.g. a layout holding a
        // TextView "A" and a Button "B" gives "|A|B", since the layout itself adds nothing.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append('|').append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static View find(View view, String text) {
        // Returns the first exact match found depth-first, or null, in which case clickAlert fails
        // with a NullPointerException.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String pinHash(String pin) throws Exception {
        // SHA-1 gives 20 bytes, which Base64 turns into 28 characters ending in one '='; NO_WRAP
        // keeps out line breaks so the value compares equal to the SDK's.
        return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(pin.getBytes()), Base64.NO_WRAP);
    }

    static X509Certificate certificate(String base64) throws Exception {
        // Android's DEFAULT mode tolerates line breaks in the Base64; the Bouncy Castle provider
        // is passed so that SM2 keys in the certificate parse.
        return (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
    }

    /** Whether signature is an SM2 signature of message under the certificate's public key. */
    static boolean verifies(byte[] signature, String cert, byte[] message) throws Exception {
        // SM3withSM2 from Bouncy Castle has to match the scheme the SDK signs with, or valid
        // signatures would not verify here.
        Signature verifier = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        verifier.initVerify(certificate(cert).getPublicKey());
        verifier.update(message);
        return verifier.verify(signature);
    }
}
