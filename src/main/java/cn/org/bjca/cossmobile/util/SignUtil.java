/*
 * Produces SM2 signatures over raw data. The certificate's public key feeds SM3 preprocessing and
 * the decrypted device private key signs the digest. sha1Hash yields 20 bytes, which fits pinSha1,
 * whose first 16 bytes become the SM4 key.
 */
package cn.org.bjca.cossmobile.util;

import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.SEMSM2Util;
import cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util.SM2Util;

import java.security.PrivateKey;
import java.security.PublicKey;

public class SignUtil {
    public static byte[] signDataSM2(String base64Cer,String base64Pri,byte[] pinSha1, byte[] srcData){
        try {
            PublicKey publicKey = DeviceCertUtil.getSM2CertPublicKey(base64Cer);
            PrivateKey privateKey = DeviceCertUtil.getDeviceCertPrivateKey(base64Pri, pinSha1);


            // SM2 hashes the signer's public key together with the data, so the digest depends on
            // the certificate as well as srcData.
            byte[] hash = SEMSM2Util.sm3ForSM2(publicKey, srcData);

            // A null key from either DeviceCertUtil call makes this throw, and null is returned.
            return SM2Util.sign(privateKey, hash);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] sha1Hash(String srcData){
        try {
            return CipherUtil.hash("sha1", srcData.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
