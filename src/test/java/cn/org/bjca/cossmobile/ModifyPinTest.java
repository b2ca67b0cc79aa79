/*
 * Covers modifyPin, both started directly and reached from the keyboard's forgotten-PIN button
 * during a login. A change is submitted through the modify activity's bridge with a fresh code
 * from the server and the new PIN twice. Success is checked three ways: the returned PIN hash, a
 * changed update time, and a signature made with the new PIN that still verifies under the
 * original certificate. The remaining tests map refusals and cancellation to their codes.
 */
package cn.org.bjca.cossmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import cn.org.bjca.cossmobile.activity.ModifyPinActivity;
import cn.org.bjca.cossmobile.constants.ErrCode;
import cn.org.bjca.cossmobile.constants.PagesConstans;
import cn.org.bjca.cossmobile.database.CertDBDao;
import cn.org.bjca.cossmobile.keyboard.KeyBoardConsts;
import cn.org.bjca.cossmobile.result.LoginAuthResult;
import cn.org.bjca.cossmobile.result.ModifyPinResult;
import cn.org.bjca.cossmobile.result.SignDataResult;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ModifyPinTest extends SdkTestSupport {

    /**
     * Differs from PIN, so any step that still used the old PIN would be caught.
     */
    static final String NEW_PIN = "975310";

    /**
     * Unlike applyCert, modifyPin starts its activity only after an asynchronous step, so the test
     * polls for the started intent before building the activity.
     */
    private ModifyPinActivity startModify(AtomicReference<ModifyPinResult> result) {
        sdk.modifyPin(host, PHONE, result::set);
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return startedActivity(ModifyPinActivity.class);
    }

    /**
     * Reads the current code from the server on each call, so it must run after the step that made
     * the server issue one.
     */
    private void submit(ModifyPinActivity activity, String pin) {
        activity.transmit("", "activeUser", "{\"otp\":\"" + server.verifyCode(PHONE) + "\",\"pinOne\":\"" + pin
                + "\",\"pinTwo\":\"" + pin + "\"}");
    }

    @Test
    public void modifyPinWrapsTheKeyUnderTheNewPin() throws Exception {
        String cert = applyCert(PHONE, PIN).getCert();
        String oldTime = CertDBDao.getDaoInstance(host).qryUpdateTime(PHONE);

        AtomicReference<ModifyPinResult> result = new AtomicReference<>();
        ModifyPinActivity activity = startModify(result);
        // Unlike the apply flow, this one opens directly on the activation page, and the phone is
        // pushed in once the page has loaded.
        assertEquals(PagesConstans.PAGE_ACTIVE, lastUrl(activity));
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), PagesConstans.PAGE_ACTIVE);
        assertEquals("javascript:setUserMobile('" + PHONE + "')", lastUrl(activity));
        submit(activity, NEW_PIN);

        assertEquals(0, await(result).getErrCode());
        assertEquals(pinHash(NEW_PIN), result.get().getPin());
        // A changed update time shows the key was stored again under the new PIN.
        assertTrue(!oldTime.equals(CertDBDao.getDaoInstance(host).qryUpdateTime(PHONE)));
        AtomicReference<SignDataResult> signed = new AtomicReference<>();
        // The PIN hash from the result is passed straight to signDataSM2; the signature still
        // verifies with the original certificate, so the key pair itself is unchanged.
        sdk.signDataSM2(host, PHONE, MESSAGE, result.get().getPin(), signed::set);
        assertEquals(0, await(signed).getErrCode());
        assertTrue(verifies(signed.get().getSignData(), cert, MESSAGE));
    }

    @Test
    public void forgottenPinOnTheKeyboardGoesOnWithTheNewPin() throws Exception {
        String cert = applyCert(PHONE, PIN).getCert();

        AtomicReference<LoginAuthResult> result = new AtomicReference<>();
        sdk.loginAuth(host, PHONE, MESSAGE, result::set);
        // The forgotten-PIN button hands off to the modify activity; once the new PIN is
        // submitted, the pending login completes and signs with it.
        keyboard().findViewById(KeyBoardConsts.kb_id_btn_pwd).performClick();
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        submit(startedActivity(ModifyPinActivity.class), NEW_PIN);

        assertEquals(0, await(result).getErrCode());
        assertEquals(pinHash(NEW_PIN), result.get().getPin());
        assertTrue(verifies(result.get().getSignData(), cert, MESSAGE));
    }

    @Test
    public void refusedForMissingOrUnusableCertificates() throws Exception {
        AtomicReference<ModifyPinResult> none = new AtomicReference<>();
        sdk.modifyPin(host, PHONE, none::set);
        // With no local row the code is the same one getUserInfo gives for a missing certificate.
        assertEquals(4113, await(none).getErrCode());

        // The certificate is issued already expired; then each pair sets a server status together
        // with the code modifyPin must return for it.
        server.setValidityDays(-1);
        applyCert(PHONE, PIN);
        String[][] statuses = {{"1", "4112"}, {"3", "4104"}, {"5", "4105"}};
        for (String[] status : statuses) {
            server.setCertStatus(PHONE, status[0]);
            AtomicReference<ModifyPinResult> result = new AtomicReference<>();
            sdk.modifyPin(host, PHONE, result::set);
            assertEquals(Integer.parseInt(status[1]), await(result).getErrCode());
        }

        useServers(deadAddress());
        AtomicReference<ModifyPinResult> down = new AtomicReference<>();
        sdk.modifyPin(host, PHONE, down::set);
        // Unlike login, an unreachable server refuses the change instead of going on offline.
        assertEquals(4103, await(down).getErrCode());
    }

    @Test
    public void backKeyAndPageBackCancel() {
        applyCert(PHONE, PIN);
        AtomicReference<ModifyPinResult> result = new AtomicReference<>();
        ModifyPinActivity activity = startModify(result);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key delivers the result synchronously, so no await is needed; the page's back
        // call goes through the bridge and is awaited.
        assertEquals(ErrCode.ERR_USER_OPER_CANCEL, result.get().getErrCode());

        AtomicReference<ModifyPinResult> paged = new AtomicReference<>();
        startModify(paged).transmit("", "signSettingBack", "");
        assertEquals(ErrCode.ERR_USER_OPER_CANCEL, await(paged).getErrCode());
    }
}
