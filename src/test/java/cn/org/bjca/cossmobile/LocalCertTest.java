/*
 * Checks the SDK's local queries against certificates issued through the apply flow: the address
 * read at first start, the list of phones, deletion, extension and serial lookups, the stored user
 * info and the version string. Missing phones or extensions yield empty strings or the
 * missing-certificate code rather than exceptions.
 */
package cn.org.bjca.cossmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.cossmobile.constants.Config;
import cn.org.bjca.cossmobile.result.UserInfoResult;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

import ra.RegistrationServer;

public class LocalCertTest extends SdkTestSupport {

    @Test
    public void getInstanceReadsTheServerAddressFromTheAssets() throws Exception {
        // Clearing the singleton and the address list makes getInstance run as on a first start,
        // reading the address from the assets.
        clearStatic(CoSSMobileSDK.class, "instance");
        Config.ServerAddr.clear();

        CoSSMobileSDK.getInstance(host);

        // The list then holds exactly the one entry read from the assets.
        assertEquals(Collections.singletonList("http://127.0.0.1:8089"), Config.ServerAddr);
    }

    @Test
    public void getUserListNamesEachPhoneWithACertificate() {
        assertTrue(sdk.getUserList(host).isEmpty());
        applyCert(PHONE, PIN);
        applyCert("13800000002", PIN);
        // The list follows the order in which the certificates were applied.
        assertEquals(Arrays.asList(PHONE, "13800000002"), sdk.getUserList(host));
    }

    @Test
    public void deleteUserCertRemovesTheRow() {
        applyCert(PHONE, PIN);
        assertEquals(0, sdk.deleteUserCert(host, PHONE).getErrCode());
        assertTrue(sdk.getUserList(host).isEmpty());
        // Deleting a phone that has no row gives the same code getUserInfo gives for a missing
        // certificate.
        assertEquals(4113, sdk.deleteUserCert(host, PHONE).getErrCode());
    }

    @Test
    public void getCertExtensionReadsTheExtensionText() {
        applyCert(PHONE, PIN);
        assertEquals(PHONE, sdk.getCertExtension(host, PHONE, RegistrationServer.PHONE_EXTENSION_OID));
        // An OID the certificate does not carry gives an empty string, not null.
        assertEquals("", sdk.getCertExtension(host, PHONE, "1.2.3.4.5.6.7.8.2"));
    }

    @Test
    public void getCertSnGivesTheSerialInLowerCaseHex() throws Exception {
        String cert = applyCert(PHONE, PIN).getCert();
        // BigInteger.toString(16) writes lower-case digits without leading zeros, so a serial of
        // 0x0A1B reads as a1b; a phone with no local certificate gives an empty string.
        assertEquals(certificate(cert).getSerialNumber().toString(16), sdk.getCertSn(host, PHONE));
        assertEquals("", sdk.getCertSn(host, "13800000002"));
    }

    @Test
    public void getUserInfoGivesTheStoredCertificateAndPicture() throws Exception {
        assertEquals(4113, sdk.getUserInfo(host, PHONE).getErrCode());
        String cert = applyCert(PHONE, PIN).getCert();

        UserInfoResult info = sdk.getUserInfo(host, PHONE);
        assertEquals(0, info.getErrCode());
        assertEquals(cert, info.getCert());
        assertEquals(PHONE, info.getPhoneNo());
        // The stored picture is byte for byte the Base64 of stubs/server/avatar.png.
        assertEquals(Base64.toBase64String(Files.readAllBytes(Paths.get("stubs/server/avatar.png"))), info.getPic());
    }

    @Test
    public void getVersionNamesTheRelease() {
        assertEquals("release1.0.0", sdk.getVersion());
    }
}
