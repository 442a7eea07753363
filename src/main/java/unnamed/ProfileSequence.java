/*
 * Wraps an ASN.1 SEQUENCE with Bouncy Castle types: an INTEGER, an explicitly tagged [0]
 * originator identifier-or-key, an optional explicitly tagged [1] octet string, an algorithm
 * identifier and a trailing sequence. The constructor decodes the fields by position, the static
 * factories coerce other objects into that form, and toASN1Primitive writes the same fields back
 * as a DER sequence.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.cms.OriginatorIdentifierOrKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class ProfileSequence
	extends ASN1Object
{
	private ASN1Integer version;
	private OriginatorIdentifierOrKey name;
	private ASN1OctetString serialNumber;
	private AlgorithmIdentifier issuer;
	private ASN1Sequence extras;

	public ProfileSequence( ASN1Sequence seq )
	{
		// Each read advances i, but the optional field consumes an index only when present, so the
		// algorithm identifier is read from index 2 or index 3.
		int i = 0;
		// Casts and getObjectAt throw at runtime if the sequence is too short or holds other
		// types.
		version = (ASN1Integer) seq.getObjectAt( i++ );
		name = OriginatorIdentifierOrKey.getInstance((ASN1TaggedObject) seq.getObjectAt( i++ ), true );
		
		// The element at index 2 is optional and only present when tagged
		Object o = seq.getObjectAt( i );
		if( o instanceof ASN1TaggedObject )
		{
			serialNumber = ASN1OctetString.getInstance((ASN1TaggedObject)seq.getObjectAt( i++ ), true );
		}
		
		issuer = AlgorithmIdentifier.getInstance( seq.getObjectAt( i++ ) );
		extras = (ASN1Sequence) seq.getObjectAt( i++ );
	}	
	
	/**
	 * Returns the same instance if it is already a ProfileSequence and null for null. Anything
	 * else goes through ASN1Sequence.getInstance, which throws IllegalArgumentException for
	 * objects it cannot convert.
	 */
	public static ProfileSequence fromObject(Object obj)
	{
		if ( obj instanceof ProfileSequence )
		{
			return (ProfileSequence) obj;
		}
		if (obj != null)
		{
			return new ProfileSequence(ASN1Sequence.getInstance(obj));
		}
		return null;		
	}
	
	/**
	 * explicit selects whether the tag wraps the sequence or replaces its own tag before decoding.
	 */
	public static ProfileSequence fromTagged(ASN1TaggedObject obj,
		boolean explicit)
	{
		return fromObject(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public ASN1Integer getVersion()
	{
		return version;
	}

	public OriginatorIdentifierOrKey getName()
	{
		return name;
	}

	public ASN1OctetString getSerialNumber()
	{
		return serialNumber;
	}

	public AlgorithmIdentifier getIssuer()
	{
		return issuer;
	}

	public ASN1Sequence getExtras()
	{
		return extras;
	}
	
	@Override
	public ASN1Primitive toASN1Primitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		
		v.add( version );
		// Tags 0 and 1 are written explicitly, matching the true passed to getInstance when
		// decoding, so an encode-then-decode round trip keeps the field positions.
		v.add( new DERTaggedObject( true, 0, name ) );
		// A null serialNumber is omitted entirely, so the decoder finds the algorithm identifier
		// at index 2.
		if ( serialNumber != null )
		{
			v.add( new DERTaggedObject( true, 1, serialNumber ) ); 		
		}
		v.add( issuer );
		v.add( extras );
		
		return new DERSequence( v );
	}
}
