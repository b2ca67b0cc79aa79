/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.asn1.x509;

import cn.org.bjca.mssp.msspjce.asn1.DERObjectIdentifier;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

public class X509Extensions {

    private final Extensions extensions;

    public X509Extensions(Extensions extensions) {
        this.extensions = extensions;
    }

    /** The extension under oid, or null where there is none. */
    public X509Extension getExtension(DERObjectIdentifier oid) {
        Extension extension = extensions.getExtension(oid);
        return extension == null ? null : new X509Extension(extension);
    }
}
