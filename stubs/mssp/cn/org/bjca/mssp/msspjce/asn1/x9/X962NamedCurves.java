/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.asn1.x9;

import org.bouncycastle.asn1.gm.GMNamedCurves;

public class X962NamedCurves {

    /** "prime256v1_sm2" names the SM2 curve sm2p256v1; other names are looked up as X9.62 curves. */
    public static X9ECParameters getByName(String name) {
        org.bouncycastle.asn1.x9.X9ECParameters params = "prime256v1_sm2".equals(name)
                ? GMNamedCurves.getByName("sm2p256v1")
                : org.bouncycastle.asn1.x9.X962NamedCurves.getByName(name);
        return params == null ? null : new X9ECParameters(params);
    }
}
