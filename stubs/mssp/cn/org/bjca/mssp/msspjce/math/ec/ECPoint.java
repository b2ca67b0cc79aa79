/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.math.ec;

public class ECPoint {

    private final org.bouncycastle.math.ec.ECPoint point;

    public ECPoint(org.bouncycastle.math.ec.ECPoint point) {
        this.point = point;
    }

    public org.bouncycastle.math.ec.ECPoint unwrap() {
        return point;
    }
}
