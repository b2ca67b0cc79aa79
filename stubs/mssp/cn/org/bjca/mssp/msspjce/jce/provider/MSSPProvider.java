/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.jce.provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;

/**
 * The "MSSP" provider: SM2 and EC key factories, the SM2 cipher (also under "EC", the algorithm name
 * of the keys these factories make), SM4 and an X.509 certificate factory, all of Bouncy Castle.
 */
public class MSSPProvider extends Provider {

    public MSSPProvider() {
        super("MSSP", 1.0, "mssp stand-in on Bouncy Castle");
        // Bouncy Castle's certificates find their public key converters through its provider
        new BouncyCastleProvider();
        put("KeyFactory.SM2", "org.bouncycastle.jcajce.provider.asymmetric.ec.KeyFactorySpi$EC");
        put("KeyFactory.EC", "org.bouncycastle.jcajce.provider.asymmetric.ec.KeyFactorySpi$EC");
        put("Cipher.SM2", "org.bouncycastle.jcajce.provider.asymmetric.ec.GMCipherSpi$SM2");
        put("Alg.Alias.Cipher.EC", "SM2");
        put("Cipher.SM4", "org.bouncycastle.jcajce.provider.symmetric.SM4$ECB");
        put("CertificateFactory.X509", "org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory");
    }
}
