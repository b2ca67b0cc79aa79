/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.asn1.x509;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;

public class X509Extension {

    private final Extension extension;

    public X509Extension(Extension extension) {
        this.extension = extension;
    }

    /** The extension's value: the octets of its DER encoding. */
    public ASN1OctetString getValue() {
        return extension.getExtnValue();
    }
}
