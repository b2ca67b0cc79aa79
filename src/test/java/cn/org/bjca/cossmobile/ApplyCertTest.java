package cn.org.bjca.cossmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.org.bjca.cossmobile.constants.PagesConstans;
import cn.org.bjca.cossmobile.result.ApplyCertResult;

import java.util.Collections;

import org.junit.Test;

public class ApplyCertTest extends SdkTestSupport {

    @Test
    public void applyCertStoresTheCertificateAndKey() throws Exception {
        ApplyCertResult result = applyCert(PHONE, PIN);

        assertEquals(0, result.getErrCode());
        assertEquals(PHONE, sdk.getUserInfo(host, PHONE).getPhoneNo());
        assertEquals(result.getCert(), sdk.getUserInfo(host, PHONE).getCert());
        assertTrue(certificate(result.getCert()).getSubjectX500Principal().getName().contains(PHONE));
        assertEquals(Collections.singletonList(PHONE), sdk.getUserList(host));
    }
}
