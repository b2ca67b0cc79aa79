/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

import java.security.InvalidKeyException;
import java.security.PublicKey;

/**
 * Builds Z by SM3 over the two-byte ID bit length (128 here), the ID, curve a and b and the affine
 * G and key point, then hashes Z followed by msg.
 */
public class SEMSM2Util {

    private static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes();

    /** The SM2 message digest e = SM3(Z || msg), Z from the default user ID and the public key. */
    public static byte[] sm3ForSM2(PublicKey publicKey, byte[] msg) throws InvalidKeyException {
        ECPublicKeyParameters key = (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(publicKey);
        ECDomainParameters domain = key.getParameters();
        ECPoint g = domain.getG().normalize();
        ECPoint q = key.getQ().normalize();
        SM3Digest z = new SM3Digest();
        int idBits = DEFAULT_USER_ID.length * 8;
        z.update((byte) (idBits >> 8));
        z.update((byte) idBits);
        z.update(DEFAULT_USER_ID, 0, DEFAULT_USER_ID.length);
        for (ECFieldElement element : new ECFieldElement[]{domain.getCurve().getA(), domain.getCurve().getB(),
                g.getAffineXCoord(), g.getAffineYCoord(), q.getAffineXCoord(), q.getAffineYCoord()}) {
            byte[] encoded = element.getEncoded();
            z.update(encoded, 0, encoded.length);
        }
        byte[] zValue = new byte[z.getDigestSize()];
        z.doFinal(zValue, 0);
        SM3Digest e = new SM3Digest();
        e.update(zValue, 0, zValue.length);
        e.update(msg, 0, msg.length);
        byte[] out = new byte[e.getDigestSize()];
        e.doFinal(out, 0);
        return out;
    }
}
