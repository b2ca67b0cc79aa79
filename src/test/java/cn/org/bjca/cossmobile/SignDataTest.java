/*
 * Checks SM2 data signing through the SDK. A signature made with a typed or a passed-in PIN must
 * verify under the certificate from applyCert, and each refusal must end in its own error code.
 * The callback from signData fills an AtomicReference, and await then reads it.
 */
package cn.org.bjca.cossmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.cossmobile.keyboard.KeyBoardConsts;
import cn.org.bjca.cossmobile.result.SignDataResult;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import ra.RegistrationServer;

public class SignDataTest extends SdkTestSupport {

    /**
     * An empty pin means the digits are typed on the keyboard; a passed-in pinHash(PIN) must sign
     * without showing it.
     */
    private AtomicReference<SignDataResult> signData(String pin) {
        AtomicReference<SignDataResult> result = new AtomicReference<>();
        sdk.signDataSM2(host, PHONE, MESSAGE, pin, result::set);
        return result;
    }

    @Test
    public void signDataSignsWithTheKeyboardOrAGivenPin() throws Exception {
        String cert = applyCert(PHONE, PIN).getCert();

        AtomicReference<SignDataResult> typed = signData("");
        typeDigits(PIN);
        assertEquals(0, await(typed).getErrCode());
        assertTrue(verifies(typed.get().getSignData(), cert, MESSAGE));

        AtomicReference<SignDataResult> given = signData(pinHash(PIN));
        assertEquals(0, await(given).getErrCode());
        assertFalse(keyboardShown());
        assertTrue(verifies(given.get().getSignData(), cert, MESSAGE));
    }

    @Test
    public void refusedWithoutAUsableCertificate() throws Exception {
        assertEquals(4113, await(signData("")).getErrCode());

        applyCert(PHONE, PIN);
        server.setCertStatus(PHONE, "3");
        assertEquals(4104, await(signData("")).getErrCode());
        server.setCertStatus(PHONE, "5");
        assertEquals(4105, await(signData("")).getErrCode());

        // A new instance holds none of the certificates issued before, so the one applied for is
        // unknown to it. Port 0 takes a free port, so useServers must point the SDK at the new
        // address.
        server.stop();
        server = new RegistrationServer(0, Paths.get("stubs/server/users.txt"));
        useServers(serverAddress());
        assertEquals(4098, await(signData("")).getErrCode());
    }

    @Test
    public void wrongPinAndClosedKeyboardGiveNoSignature() throws Exception {
        applyCert(PHONE, PIN);

        assertEquals(4097, await(signData(pinHash("000000"))).getErrCode());

        AtomicReference<SignDataResult> closed = signData("");
        // Pressing back on the keyboard instead of typing ends the request with 4100.
        keyboard().findViewById(KeyBoardConsts.kb_id_area_back).performClick();
        assertEquals(4100, await(closed).getErrCode());
    }
}
