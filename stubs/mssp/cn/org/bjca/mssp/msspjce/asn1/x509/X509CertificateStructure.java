/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.asn1.x509;

import cn.org.bjca.mssp.msspjce.asn1.ASN1Sequence;

import org.bouncycastle.asn1.x509.Certificate;

public class X509CertificateStructure {

    private final Certificate certificate;

    public X509CertificateStructure(ASN1Sequence sequence) {
        certificate = Certificate.getInstance(sequence.unwrap());
    }

    public TBSCertificateStructure getTBSCertificate() {
        return new TBSCertificateStructure(certificate.getTBSCertificate());
    }
}
