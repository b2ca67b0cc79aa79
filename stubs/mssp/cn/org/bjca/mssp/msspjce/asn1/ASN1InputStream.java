/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;

public class ASN1InputStream {

    private final org.bouncycastle.asn1.ASN1InputStream in;

    public ASN1InputStream(byte[] data) {
        in = new org.bouncycastle.asn1.ASN1InputStream(data);
    }

    /** The next object; a sequence comes as this package's ASN1Sequence. */
    public Object readObject() throws IOException {
        ASN1Primitive object = in.readObject();
        if (object instanceof org.bouncycastle.asn1.ASN1Sequence) {
            return new ASN1Sequence((org.bouncycastle.asn1.ASN1Sequence) object);
        }
        return object;
    }
}
