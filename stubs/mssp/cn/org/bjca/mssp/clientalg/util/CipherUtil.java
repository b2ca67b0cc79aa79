/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.clientalg.util;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

public class CipherUtil {

    /** The "sha1" or "sm3" digest of data. */
    public static byte[] hash(String alg, byte[] data) {
        Digest digest;
        if ("sha1".equalsIgnoreCase(alg)) {
            digest = new SHA1Digest();
        } else if ("sm3".equalsIgnoreCase(alg)) {
            digest = new SM3Digest();
        } else {
            throw new IllegalArgumentException("unknown digest: " + alg);
        }
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }
}
