/*
 * Represents the CMS OriginatorInfo structure, an ASN.1 sequence holding an optional certificate
 * set and an optional CRL set, each under an implicit context tag. getInstance converts encoded
 * input through the private sequence constructor, which fills the two fields, and toASN1Primitive
 * writes them back with the same tags 0 and 1.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * <pre>
 *        OriginatorInfo ::= SEQUENCE {
 *             certs [0] IMPLICIT SET OPTIONAL,
 *             crls [1] IMPLICIT SET OPTIONAL
 * }
 *        </pre>
 */
public class OriginatorInfo extends ASN1Object
{
	private ASN1Set certs;
	private ASN1Set crls;

	/**
	 * Returns the argument unchanged if it is already an OriginatorInfo, null for null, and
	 * otherwise parses anything ASN1Sequence.getInstance accepts.
	 */
	public static OriginatorInfo getInstance(
			Object  o)
	{
		if (o instanceof OriginatorInfo)
		{
			return (OriginatorInfo)o;
		}
		else if (o != null)
		{
			return new OriginatorInfo(ASN1Sequence.getInstance(o));
		}

		return null;
	}

	public static OriginatorInfo getInstance(
			ASN1TaggedObject o,
			boolean         explicit)
	{
		return getInstance(ASN1Sequence.getInstance(o, explicit));
	}

	/**
	 * Constructor from a given details.
	 *
	 * @param seq The asn1 sequence
	 */
	private OriginatorInfo(ASN1Sequence seq)
	{
		// A one-element sequence is assigned by its tag number. A two-element sequence is taken
		// positionally as certs then crls, without checking tags. More than two elements are
		// rejected.
		switch (seq.size())
		{
		case 0: // empty
			break;
		case 1:
		{
			ASN1TaggedObject o = (ASN1TaggedObject)seq.getObjectAt(0);
			switch (o.getTagNo())
			{
			case 0:
				certs = ASN1Set.getInstance(o, false);
				break;
			case 1:
				crls = ASN1Set.getInstance(o, false);
				break;
			default:
				throw new IllegalArgumentException("Bad tag in OriginatorInfo: " + o.getTagNo());
			}
			break;
		}
		case 2:
			this.certs = ASN1Set.getInstance(((ASN1TaggedObject)seq.getObjectAt(0)), false);
			this.crls = ASN1Set.getInstance(((ASN1TaggedObject)seq.getObjectAt(1)), false);
			break;
		default:
			throw new IllegalArgumentException("OriginatorInfo too big");
		}
	}

	@Override
	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector vector = new ASN1EncodableVector();
		if (certs != null)
		{
			// Absent fields are omitted, so an empty instance encodes as an empty sequence and
			// parses back through case 0.
			vector.add(new DERTaggedObject(false, 0, certs));
		}
		if (crls != null)
		{
			vector.add(new DERTaggedObject(false, 1, crls));
		}
		return new DERSequence(vector);
	}
}
