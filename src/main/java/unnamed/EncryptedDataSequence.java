package unnamed;

public class EncryptedDataSequence extends ASN1Object {
    private Asn1Integer version;
    private RecipientIdentifier algorithm;
    private AlgorithmParams params;
    private AsnOctets payload;

    public EncryptedDataSequence(RecipientIdentifier recipientIdentifier, AlgorithmParams algorithmParams, AsnOctets encryptedItem) {
        if (recipientIdentifier.toAsn1Primitive() instanceof ASN1TaggedObject) {
            this.version = new Asn1Integer(2L);
        } else {
            this.version = new Asn1Integer(0L);
        }

        this.algorithm = recipientIdentifier;
        this.params = algorithmParams;
        this.payload = encryptedItem;
    }

    public EncryptedDataSequence(Asn1Sequence seq) {
        this.version = (Asn1Integer)seq.getObjectAt(0);
        this.algorithm = RecipientIdentifier.getInstance(seq.getObjectAt(1));
        this.params = AlgorithmParams.getInstance(seq.getObjectAt(2));
        this.payload = (AsnOctets)seq.getObjectAt(3);
    }

    public static EncryptedDataSequence getInstance(Object obj) {
        return obj instanceof EncryptedDataSequence ? (EncryptedDataSequence)obj : (obj != null ? new EncryptedDataSequence(Asn1Sequence.getInstance(obj)) : null);
    }

    public Asn1Integer getVersion() {
        return this.version;
    }

    public RecipientIdentifier getAlgorithm() {
        return this.algorithm;
    }

    public AlgorithmParams getParams() {
        return this.params;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        Asn1EncodableVector v = new Asn1EncodableVector();
        v.add(this.version);
        v.add(this.algorithm);
        v.add(this.params);
        v.add(this.payload);
        return new DerSequence2(v);
    }

    public AsnOctets getPayload() {
        return this.payload;
    }
}
