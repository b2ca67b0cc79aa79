/*
 * Uses the MSSP provider for SM2 public-key encryption and signing keys, SM4-CBC symmetric
 * encryption, SM3 hashing and certificate parsing. A static block registers the provider and
 * caches curve parameters, so every method can ask for "MSSP" algorithms. getDeviceCertPrivateKey
 * chains decryptSM4, Base64 decoding, byte extraction and pack2PrivateKey to rebuild a signing key
 * from an encrypted blob and a hash. Failures are caught inside each method and turned into null
 * or an empty string instead of exceptions, except in pack2PrivateKey.
 */
package cn.org.bjca.cossmobile.util;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.msspjce.asn1.x9.X962NamedCurves;
import cn.org.bjca.mssp.msspjce.asn1.x9.X9ECParameters;
import cn.org.bjca.mssp.msspjce.jce.provider.MSSPProvider;
import cn.org.bjca.mssp.msspjce.jce.spec.ECParameterSpec;
import cn.org.bjca.mssp.msspjce.jce.spec.ECPrivateKeySpec;
import cn.org.bjca.mssp.msspjce.math.ec.ECCurve;
import cn.org.bjca.mssp.msspjce.math.ec.ECPoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DeviceCertUtil {

    /**
     * Must be declared above the static block, because static initializers run in textual order
     * and that block reads this field.
     */
    private static X9ECParameters param = X962NamedCurves.getByName("prime256v1_sm2");

    private static ECPoint G;
    private static ECCurve curve;
    private static BigInteger n;
    private static String SYMALG = "SM4/CBC/PKCS5Padding";
    private static String SYMKEYALG = "SM4";
    static {
        // Registering the provider here makes every getInstance(..., "MSSP") call below resolve.
        Security.addProvider(new MSSPProvider());
        curve = param.getCurve();
        G = param.getG();
        n = param.getN();
    }

    /**
     * Fixed 16-byte IV, the SM4 block size, shared by the two-argument encryptSM4 and decryptSM4;
     * data encrypted with one can only be decrypted with the same bytes.
     */
    private static byte[] initVector = new byte[] { 0x0f, 0x0e, 0x0d, 0x0c, 0x0b, 0x0a, 0x09, 0x08,
            0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01, 0x00 };

    /**
     * Reads the bundled public key asset, takes the SHA-1 of the pin, SM2-encrypts that hash and
     * returns it as single-line Base64; an asset read error yields "".
     */
    public static String encryptPinHash(Context context, String pin){
        try {
            InputStream in = context.getAssets().open("publicKey1.dat");
            byte[] pubKeyByte = new byte[in.available()];
            in.read(pubKeyByte);
            in.close();

            PublicKey publicKey = getPublicKey(pubKeyByte);
            // The hash is taken over the pin's bytes in the platform default charset.
            byte[] hash = CipherUtil.hash("sha1" , pin.getBytes());
            byte[] data = DeviceCertUtil.publicKeyEncrypt(publicKey, hash);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    //获取PublicKey
    public static PublicKey getPublicKey(byte[] pubKeyBytes){
        try {
            KeyFactory kf = KeyFactory.getInstance("SM2", "MSSP");
            return kf.generatePublic(new X509EncodedKeySpec(pubKeyBytes));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //公钥加密
    public static byte[] publicKeyEncrypt(PublicKey publicKey, byte[] srcData){
        try {
            // The cipher is chosen by the key's own algorithm name, so an SM2 key gets an SM2
            // cipher from MSSP.
            String algorithm = publicKey.getAlgorithm();
            Cipher cipher = Cipher.getInstance(algorithm, "MSSP");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(srcData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //获取SM2 证书公钥
    public static PublicKey getSM2CertPublicKey(String cert){
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X509", "MSSP");
            // The certificate text is Base64 DER; a decode or parse error falls to the catch and
            // returns null.
            X509Certificate certificate = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT)));
            KeyFactory kf = KeyFactory.getInstance("SM2", "MSSP");
            // The encoded key is parsed again through the SM2 key factory, so the key returned
            // comes from that factory rather than from the certificate.
            return kf.generatePublic(new X509EncodedKeySpec(certificate.getPublicKey().getEncoded()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //获取SM2 证书后补私钥
    public static PrivateKey getDeviceCertPrivateKey(String base64PriKey, byte[] sha1){

        try {
            byte[] key = new byte[16];
            // SM4 needs a 16-byte key, so a 20-byte SHA-1 is cut to its first 16 bytes; a shorter
            // array throws and returns null.
            System.arraycopy(sha1, 0, key, 0, 16);

            // Two Base64 layers: the outer one wraps the ciphertext, and the decrypted plaintext
            // is itself Base64 text.
            byte[] priKey = Base64.decode(decryptSM4(key, Base64.decode(base64PriKey, Base64.DEFAULT)), Base64.DEFAULT);

            byte[] deviceKey = new byte[32];

            // Byte 35 holds the encoded length of the private key value
            if(priKey[35] == 32){
                System.arraycopy(priKey,35+1, deviceKey, 0, 32);
            }else if(priKey[35] == 33){
                // A length of 33 means one extra leading byte precedes the 32 value bytes, so
                // copying starts one byte later.
                System.arraycopy(priKey,35+1+1, deviceKey, 0, 32);
            }else {
                int keyLen = priKey[35];
                // Shorter values are right-aligned: a length of 31 fills deviceKey[1..31] and
                // leaves byte 0 zero, so the big-endian number is unchanged.
                System.arraycopy(priKey,35+1, deviceKey, 32-keyLen, keyLen);
            }

            // Signum 1 reads the bytes as an unsigned magnitude, so a high first bit never makes d
            // negative.
            BigInteger d = new BigInteger(1, deviceKey);
            PrivateKey privateKey = pack2PrivateKey(d);
            KeyFactory keyFactory = KeyFactory.getInstance("SM2", "MSSP");
            // The key is re-encoded as PKCS#8 and parsed by the SM2 factory, so the result comes
            // from that factory rather than from the "EC" one in pack2PrivateKey.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(privateKey.getEncoded());
            return keyFactory.generatePrivate(spec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * SM4-CBC decryption under the fixed IV; a wrong key length, bad padding or null input returns
     * null.
     */
    public static byte[] decryptSM4(byte[] key, byte[] srcData){
        try {
            Cipher c = Cipher.getInstance(SYMALG, "MSSP");
            SecretKey sk = new SecretKeySpec(key, SYMKEYALG);
            c.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(initVector));
            return c.doFinal(srcData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Builds the curve spec from the cached curve and G plus param's order, then wraps scalar d as
     * an "EC" key; unlike its siblings it throws instead of returning null.
     */
    public static PrivateKey pack2PrivateKey(BigInteger d) throws Exception {
        ECParameterSpec ecSpec = new ECParameterSpec(curve, G, param.getN());

        ECPrivateKeySpec prispec = new ECPrivateKeySpec(d, ecSpec);

        return KeyFactory.getInstance("EC", "MSSP").generatePrivate(prispec);

    }

    //私钥解密
    public static byte[] privateKeyDecrypt(PrivateKey privateKey, byte[] srcData){
        try {
            String algorithm = privateKey.getAlgorithm();
            Cipher cipher = Cipher.getInstance(algorithm, "MSSP");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(srcData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Counterpart of the two-argument decryptSM4, using the same fixed IV.
     */
    public static byte[] encryptSM4(byte[] key, byte[] srcData){
        try {
            Cipher c = Cipher.getInstance(SYMALG, "MSSP");
            SecretKey sk = new SecretKeySpec(key, SYMKEYALG);
            c.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(initVector));
            return c.doFinal(srcData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Caller-supplied IV, which must be 16 bytes for SM4-CBC or initialisation fails and null is
     * returned.
     */
    public static byte[] encryptSM4(byte[] key, byte[] iv, byte[] srcData){
        try {
            Cipher c = Cipher.getInstance(SYMALG, "MSSP");
            SecretKey sk = new SecretKeySpec(key, SYMKEYALG);
            c.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(iv));
            return c.doFinal(srcData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decryptSM4(byte[] key, byte[] iv, byte[] srcData){
        try {
            Cipher c = Cipher.getInstance(SYMALG, "MSSP");
            SecretKey sk = new SecretKeySpec(key, SYMKEYALG);
            c.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(iv));
            return c.doFinal(srcData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static byte[] sm3Hash(byte[] srcData){
        // Null or empty input returns null instead of the digest of nothing.
        if(srcData==null||srcData.length<=0) return null;
        return CipherUtil.hash("sm3",srcData);
    }

    public static String getCertSn(String cert){
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X509", "MSSP");
            X509Certificate certificate = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT)));

            // BigInteger.toString(16) drops leading zeros, so a serial of 255 becomes "ff" and a
            // 0x0A1B serial becomes "a1b"; a parse failure returns "".
            return certificate.getSerialNumber().toString(16).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
