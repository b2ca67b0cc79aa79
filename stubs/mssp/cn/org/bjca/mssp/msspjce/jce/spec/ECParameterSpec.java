/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.jce.spec;

import cn.org.bjca.mssp.msspjce.math.ec.ECCurve;
import cn.org.bjca.mssp.msspjce.math.ec.ECPoint;

import java.math.BigInteger;

public class ECParameterSpec extends org.bouncycastle.jce.spec.ECParameterSpec {

    public ECParameterSpec(ECCurve curve, ECPoint g, BigInteger n) {
        super(curve.unwrap(), g.unwrap(), n);
    }
}
