/*
 * Drives applyCert end to end through the apply activity's page bridge against the local
 * registration server. The tests cover the first-time path, lookup and code errors, recovery of a
 * valid or expired certificate on a device whose local row was deleted, and cancellation. Each
 * test starts the activity with startApply and feeds bridge calls through transmit. It waits on
 * the HTTP replies with waitUntil or await, then checks the callback result and the rows the SDK
 * stored.
 */
package cn.org.bjca.cossmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import cn.org.bjca.cossmobile.activity.ApplyCertActivity;
import cn.org.bjca.cossmobile.constants.PagesConstans;
import cn.org.bjca.cossmobile.result.ApplyCertResult;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ApplyCertTest extends SdkTestSupport {

    @Test
    public void applyCertStoresTheCertificateAndKey() throws Exception {
        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        ApplyCertActivity activity = startApply(result);
        // The flow opens on the phone-number page before any bridge call is made.
        assertEquals(PagesConstans.PAGE_INPUT_PHONE, lastUrl(activity));

        activity.transmit("", "inputNumber", PHONE);
        // Submitting the phone makes the activity query the server and then load the activation
        // page; that happens only after an HTTP thread answers, so the test polls for it.
        waitUntil(() -> PagesConstans.PAGE_ACTIVE.equals(lastUrl(activity)));
        // Robolectric never fires page callbacks by itself, so onPageFinished is called by hand;
        // the activity answers by pushing the phone into the page as a javascript: URL.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), PagesConstans.PAGE_ACTIVE);
        assertEquals("javascript:setUserMobile('" + PHONE + "')", lastUrl(activity));
        // The code is read from the server for this same phone, and both PIN fields match, which
        // is what the activation step needs.
        activity.transmit("", "activeUser", "{\"otp\":\"" + server.verifyCode(PHONE) + "\",\"pinOne\":\"" + PIN
                + "\",\"pinTwo\":\"" + PIN + "\"}");

        assertEquals(0, await(result).getErrCode());
        // The issued certificate's subject names the phone, and the certificate and picture that
        // getUserInfo reads back from the local store equal what the callback delivered.
        assertTrue(certificate(result.get().getCert()).getSubjectX500Principal().getName().contains(PHONE));
        assertEquals(result.get().getCert(), sdk.getUserInfo(host, PHONE).getCert());
        assertEquals(result.get().getPic(), sdk.getUserInfo(host, PHONE).getPic());
        // The activity finishes itself once it has delivered the result.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownAndFrozenUsersAndServerErrorsAreShownAsAlerts() {
        ApplyCertActivity activity = startApply(new AtomicReference<>());
        activity.transmit("", "inputNumber", "13900000000");
        // Each lookup failure shows an alert whose text names the cause; it must be dismissed
        // before the next bridge call.
        assertTrue(alertText().contains("用户不存在"));
        clickAlert("确认");

        activity.transmit("", "inputNumber", "13800000003");
        assertTrue(alertText().contains("证书已冻结"));
        clickAlert("确认");

        activity.transmit("", "inputNumber", PHONE);
        waitUntil(() -> lastUrl(activity).endsWith("active_pin.html"));
        // A malformed code with no pinTwo still reaches the server, whose rejection is shown with
        // its code in brackets.
        activity.transmit("", "activeUser", "{\"otp\":\"000000x\",\"pinOne\":\"" + PIN + "\"}");
        assertTrue(alertText().contains("验证码错误[30000002]"));
        // A failed activation stores nothing locally.
        assertTrue(sdk.getUserList(host).isEmpty());
    }

    @Test
    public void revokedUserGetsANewCertificateThroughACode() {
        // For this phone the ordinary code-and-PIN path also succeeds, leaving it as the only
        // local user.
        assertEquals(0, applyCert("13800000005", PIN).getErrCode());
        assertEquals(Collections.singletonList("13800000005"), sdk.getUserList(host));
    }

    @Test
    public void validCertificateOnANewDeviceComesBackAfterThePin() {
        String cert = applyCert(PHONE, PIN).getCert();
        // Deleting only the local row leaves the server certificate valid, so the next lookup
        // opens the PIN keyboard instead of the activation page.
        sdk.deleteUserCert(host, PHONE);

        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        ApplyCertActivity activity = startApply(result);
        activity.transmit("", "inputNumber", PHONE);
        typeDigits("246810");
        // A wrong PIN is refused with an alert carrying the code in brackets, and the flow
        // restarts from the phone number.
        assertTrue(alertText().contains("口令错误[30000005]"));
        clickAlert("确认");

        activity.transmit("", "inputNumber", PHONE);
        typeDigits(PIN);
        assertEquals(0, await(result).getErrCode());
        // The right PIN brings back the very certificate issued before, not a new one.
        assertEquals(cert, sdk.getUserInfo(host, PHONE).getCert());
    }

    @Test
    public void expiredCertificateIsRenewedAfterThePin() throws Exception {
        // A negative validity makes the server issue a certificate that has already expired;
        // validity is reset before the recovery so that the renewed one is current.
        server.setValidityDays(-1);
        String expired = applyCert(PHONE, PIN).getCert();
        sdk.deleteUserCert(host, PHONE);
        server.setValidityDays(365);

        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        startApply(result).transmit("", "inputNumber", PHONE);
        // The same PIN entry that recovers a valid certificate yields a new certificate here, one
        // whose end date lies in the future.
        typeDigits(PIN);

        assertEquals(0, await(result).getErrCode());
        assertNotEquals(expired, result.get().getCert());
        assertTrue(certificate(sdk.getUserInfo(host, PHONE).getCert()).getNotAfter().after(new Date()));
    }

    @Test
    public void backKeyOrPageBackOnTheFirstPageCancels() {
        AtomicReference<ApplyCertResult> result = new AtomicReference<>();
        ApplyCertActivity activity = startApply(result);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key delivers the result synchronously, so it is read without await; the page's
        // own back call comes through the bridge and is awaited.
        assertEquals(4100, result.get().getErrCode());

        AtomicReference<ApplyCertResult> paged = new AtomicReference<>();
        startApply(paged).transmit("", "signSettingBack", "");
        assertEquals(4100, await(paged).getErrCode());
        // Both ways give the same code, and neither leaves a certificate for the phone.
        assertFalse(sdk.getUserList(host).contains(PHONE));
    }
}
