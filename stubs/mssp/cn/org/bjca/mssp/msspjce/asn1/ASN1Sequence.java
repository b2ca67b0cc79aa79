/* Stand-in for the mssp crypto library (not served by any registry): the called members only, on Bouncy Castle. */
package cn.org.bjca.mssp.msspjce.asn1;

public class ASN1Sequence {

    private final org.bouncycastle.asn1.ASN1Sequence sequence;

    public ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence sequence) {
        this.sequence = sequence;
    }

    public org.bouncycastle.asn1.ASN1Sequence unwrap() {
        return sequence;
    }
}
