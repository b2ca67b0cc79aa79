/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.asn1.x509;

import org.bouncycastle.asn1.x509.TBSCertificate;

public class TBSCertificateStructure {

    private final TBSCertificate tbsCertificate;

    public TBSCertificateStructure(TBSCertificate tbsCertificate) {
        this.tbsCertificate = tbsCertificate;
    }

    /** The certificate's extensions, or null where it has none. */
    public X509Extensions getExtensions() {
        return tbsCertificate.getExtensions() == null ? null : new X509Extensions(tbsCertificate.getExtensions());
    }
}
