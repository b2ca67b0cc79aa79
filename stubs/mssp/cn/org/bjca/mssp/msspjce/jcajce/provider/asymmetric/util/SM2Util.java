/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.SecureRandom;

/**
 * Signs with a fresh random k in [1, n-1]: r = (e + x1) mod n and s = (1 + d)^-1 (k - r·d) mod n,
 * retrying when r = 0, r + k = n or s = 0.
 */
public class SM2Util {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The SM2 signature of the digest e, DER-encoded as SEQUENCE { r, s }. */
    public static byte[] sign(PrivateKey privateKey, byte[] e) throws InvalidKeyException, IOException {
        ECPrivateKeyParameters key = (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(privateKey);
        ECDomainParameters domain = key.getParameters();
        BigInteger n = domain.getN();
        BigInteger d = key.getD();
        BigInteger digest = new BigInteger(1, e);
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger x1 = domain.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = digest.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                return new DERSequence(new ASN1Integer[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded();
            }
        }
    }
}
