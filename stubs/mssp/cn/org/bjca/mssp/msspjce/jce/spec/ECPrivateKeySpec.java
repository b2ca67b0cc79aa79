/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.jce.spec;

import java.math.BigInteger;

public class ECPrivateKeySpec extends org.bouncycastle.jce.spec.ECPrivateKeySpec {

    public ECPrivateKeySpec(BigInteger d, ECParameterSpec spec) {
        super(d, spec);
    }
}
