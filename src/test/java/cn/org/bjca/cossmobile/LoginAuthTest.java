/*
 * Drives loginAuth through the PIN keyboard and the alerts it raises, against the local server.
 * Each test applies a certificate first, then changes server state (status, validity, PIN factor,
 * reachable addresses). It then checks which path the SDK takes: sign, refuse with a code, offer
 * renewal, fetch a re-wrapped key or sign offline. A success is judged by verifying the returned
 * signature over MESSAGE with the returned or stored certificate.
 */
package cn.org.bjca.cossmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.org.bjca.cossmobile.constants.ErrCode;
import cn.org.bjca.cossmobile.database.CertDBDao;
import cn.org.bjca.cossmobile.keyboard.KeyBoardConsts;
import cn.org.bjca.cossmobile.network.NetworkRequest;
import cn.org.bjca.cossmobile.result.LoginAuthResult;
import cn.org.bjca.cossmobile.util.DeviceCertUtil;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import ra.RegistrationServer;

public class LoginAuthTest extends SdkTestSupport {

    /**
     * Starts a login for the shared phone and message; the callback only stores the result, so
     * each test drives the keyboard or alerts and then awaits it.
     */
    private AtomicReference<LoginAuthResult> loginAuth() {
        AtomicReference<LoginAuthResult> result = new AtomicReference<>();
        sdk.loginAuth(host, PHONE, MESSAGE, result::set);
        return result;
    }

    @Test
    public void loginAuthSignsTheMessageAfterThePin() throws Exception {
        String cert = applyCert(PHONE, PIN).getCert();

        AtomicReference<LoginAuthResult> result = loginAuth();
        // Completing the PIN on the keyboard is what starts signing.
        typeDigits(PIN);

        assertEquals(0, await(result).getErrCode());
        assertEquals(cert, result.get().getCert());
        // getPin gives the Base64 SHA-1 of the PIN, never the digits themselves.
        assertEquals(pinHash(PIN), result.get().getPin());
        assertTrue(verifies(result.get().getSignData(), cert, MESSAGE));
    }

    @Test
    public void refusedWithoutAUsableCertificate() throws Exception {
        // With no local row the login is refused with the no-certificate code.
        assertEquals(ErrCode.ERR_LOCAL_NO_CERT, await(loginAuth()).getErrCode());

        applyCert(PHONE, PIN);
        // Server statuses 3 and 5 are reported as the freeze and deactivation codes.
        server.setCertStatus(PHONE, "3");
        assertEquals(ErrCode.ERR_CERT_FREEZE, await(loginAuth()).getErrCode());
        server.setCertStatus(PHONE, "5");
        assertEquals(ErrCode.ERR_CERT_DEACTIVE, await(loginAuth()).getErrCode());

        server.stop();
        // A new server reloads only the users file and listens on a new port, so it no longer
        // knows the issued certificate, and the address list must be set again.
        server = new RegistrationServer(0, Paths.get("stubs/server/users.txt"));
        useServers(serverAddress());
        assertEquals(ErrCode.ERR_USER_OR_CERT_NOEXIST, await(loginAuth()).getErrCode());
    }

    @Test
    public void certificateNearItsEndCanBeRenewedOrUsed() throws Exception {
        // Ten days of validity triggers the near-expiry alert; cancelling it still asks for the
        // PIN and signs with the old certificate.
        server.setValidityDays(10);
        String old = applyCert(PHONE, PIN).getCert();

        AtomicReference<LoginAuthResult> kept = loginAuth();
        assertTrue(alertText().contains("证书还有10天过期"));
        clickAlert("取消");
        typeDigits(PIN);
        assertEquals(0, await(kept).getErrCode());
        assertEquals(old, kept.get().getCert());

        server.setValidityDays(365);
        AtomicReference<LoginAuthResult> renewed = loginAuth();
        // Confirming renews: the new certificate differs, replaces the stored one and is the one
        // that signs.
        clickAlert("确认");
        typeDigits(PIN);
        assertEquals(0, await(renewed).getErrCode());
        assertNotEquals(old, renewed.get().getCert());
        assertEquals(renewed.get().getCert(), sdk.getUserInfo(host, PHONE).getCert());
        assertTrue(verifies(renewed.get().getSignData(), renewed.get().getCert(), MESSAGE));
    }

    @Test
    public void expiredCertificateIsRenewedOrCancelled() throws Exception {
        // An already expired certificate only offers renewal: cancelling ends the login with the
        // cancel code, and confirming renews before the PIN is asked.
        server.setValidityDays(-1);
        String old = applyCert(PHONE, PIN).getCert();
        server.setValidityDays(365);

        AtomicReference<LoginAuthResult> cancelled = loginAuth();
        assertTrue(alertText().contains("证书已过期"));
        clickAlert("取消");
        assertEquals(ErrCode.ERR_USER_OPER_CANCEL, await(cancelled).getErrCode());

        AtomicReference<LoginAuthResult> renewed = loginAuth();
        clickAlert("确认");
        typeDigits(PIN);
        assertEquals(0, await(renewed).getErrCode());
        assertNotEquals(old, renewed.get().getCert());
        assertTrue(verifies(renewed.get().getSignData(), renewed.get().getCert(), MESSAGE));
    }

    @Test
    public void pinChangedOnAnotherDeviceFetchesTheNewKey() throws Exception {
        applyCert(PHONE, PIN);
        // The stored update time is the marker compared at the end to show the local key was
        // replaced.
        String oldTime = CertDBDao.getDaoInstance(host).qryUpdateTime(PHONE);
        // another device changes the PIN through the server
        post("/ra/cert/getVerifyCode", PHONE, null, null);
        post("/ra/cert/modifyFactor", PHONE, server.verifyCode(PHONE), DeviceCertUtil.encryptPinHash(host, "864200"));

        AtomicReference<LoginAuthResult> wrongPin = loginAuth();
        assertTrue(alertText().contains("检测到口令已更新"));
        clickAlert("确认");
        typeDigits(PIN);
        // After the update alert, the old PIN no longer opens the key fetched from the server.
        assertEquals(ErrCode.ERR_WRONG_PIN, await(wrongPin).getErrCode());

        AtomicReference<LoginAuthResult> result = loginAuth();
        clickAlert("确认");
        typeDigits("864200");
        assertEquals(0, await(result).getErrCode());
        assertTrue(verifies(result.get().getSignData(), result.get().getCert(), MESSAGE));
        // The new PIN opens it, and the local row's update time changes, showing the key was
        // stored again.
        assertNotEquals(oldTime, CertDBDao.getDaoInstance(host).qryUpdateTime(PHONE));
    }

    /**
     * Calls a server endpoint directly, outside the SDK; a null code sends only the phone. onFail
     * stores its message too, so a failure ends in a failed contains check rather than a timeout;
     * success is a reply holding a quoted 200.
     */
    private void post(String path, String phone, String code, String factor) {
        Map<String, String> params = new HashMap<>();
        params.put("phoneNo", phone);
        if (code != null) {
            params.put("verifyCode", code);
            params.put("factor", factor);
        }
        AtomicReference<String> answer = new AtomicReference<>();
        NetworkRequest.getInstance().execute(serverAddress() + path, params, new NetworkRequest.ResultCallBack() {
            @Override
            public void onSuccess(String json) {
                answer.set(json);
            }

            @Override
            public void onFail(String fullUrl, String errMsg) {
                answer.set(errMsg);
            }
        });
        assertTrue(await(answer).contains("\"200\""));
    }

    @Test
    public void unreachableServerSignsOfflineAndASecondAddressIsTried() throws Exception {
        String cert = applyCert(PHONE, PIN).getCert();

        // deadAddress names a port that was just freed, so the connection is refused; the login
        // still completes with the local key.
        useServers(deadAddress());
        AtomicReference<LoginAuthResult> offline = loginAuth();
        typeDigits(PIN);
        assertEquals(0, await(offline).getErrCode());
        assertTrue(verifies(offline.get().getSignData(), cert, MESSAGE));

        // the second address answers: the frozen status can only come from it
        server.setCertStatus(PHONE, "3");
        // The dead address comes first, so the SDK has to move on to the next address in the list.
        useServers(deadAddress(), serverAddress());
        assertEquals(ErrCode.ERR_CERT_FREEZE, await(loginAuth()).getErrCode());
        // An https address on the dead port fails as well, and the next address is still tried.
        useServers(deadAddress().replace("http:", "https:"), serverAddress());
        assertEquals(ErrCode.ERR_CERT_FREEZE, await(loginAuth()).getErrCode());
    }

    @Test
    public void keyboardShufflesDeletesClosesAndRefusesAWrongPin() throws Exception {
        applyCert(PHONE, PIN);

        AtomicReference<LoginAuthResult> result = loginAuth();
        View keyboard = keyboard();
        Set<String> labels = new HashSet<>();
        Set<Integer> widths = new HashSet<>();
        // Ten keys with ten distinct labels show that each digit appears once; typeDigits finds
        // keys by label because their positions are shuffled.
        for (int i = 0; i < 10; i++) {
            android.widget.Button key = keyboard.findViewById(KeyBoardConsts.kb_id_zeroth_btn + i);
            labels.add(key.getText().toString());
            widths.add(key.getLayoutParams().width);
        }
        assertEquals(10, labels.size());
        // six keys a row, each a sixth of it
        assertEquals(1, widths.size());
        assertNotNull(keyboard.findViewById(KeyBoardConsts.kb_id_btn_back).getBackground());
        assertNotNull(keyboard.findViewById(KeyBoardConsts.kb_id_btn_del).getBackground());
        // Typing "13" fills two boxes and the second shows a mask; one delete clears it and leaves
        // "1", so typing PIN.substring(1) completes the PIN only because PIN also begins with 1.
        typeDigits("13");
        assertEquals("*", ((android.widget.EditText) keyboard.findViewById(KeyBoardConsts.kb_id_edt_second)).getText().toString());
        keyboard.findViewById(KeyBoardConsts.kb_id_btn_del).performClick();
        assertEquals("", ((android.widget.EditText) keyboard.findViewById(KeyBoardConsts.kb_id_edt_second)).getText().toString());
        typeDigits(PIN.substring(1));
        assertEquals(0, await(result).getErrCode());

        AtomicReference<LoginAuthResult> closed = loginAuth();
        // The keyboard's back button cancels without signing and closes the keyboard window.
        keyboard().findViewById(KeyBoardConsts.kb_id_btn_back).performClick();
        assertEquals(ErrCode.ERR_USER_OPER_CANCEL, await(closed).getErrCode());
        assertNull(closed.get().getSignData());
        assertFalse(keyboardShown());

        // a wrong PIN: the local key does not open under it
        AtomicReference<LoginAuthResult> wrongPin = loginAuth();
        typeDigits("111111");
        assertEquals(ErrCode.ERR_WRONG_PIN, await(wrongPin).getErrCode());
        assertEquals(ErrCode.ERR_WRONG_PIN_MSG, wrongPin.get().getErrMsg());
        assertNull(wrongPin.get().getSignData());
    }
}
