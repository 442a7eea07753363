package unnamed;

/**
 * Reads version, then name, then an optional serial number, then issuer and extras, in sequence
 * order.
 */
public class ProfileSequence
	extends l
{
	private j version;
	private cn name;
	private n serialNumber;
	private dv issuer;
	private t extras;

	public ProfileSequence( t seq )
	{
		int i = 0;
		version = (j) seq.a( i++ );
		name = cn.a((z) seq.a( i++ ), true );
		
		// The element at index 2 is optional and only present when tagged
		Object o = seq.a( i );
		if( o instanceof z )
		{
			serialNumber = n.a((z)seq.a( i++ ), true );
		}
		
		issuer = dv.a( seq.a( i++ ) );
		extras = (t) seq.a( i++ );
	}	
	
	/**
	 * Returns the same instance when given one, and null for null.
	 */
	public static ProfileSequence fromObject(Object obj)
	{
		if ( obj instanceof ProfileSequence )
		{
			return (ProfileSequence) obj;
		}
		if (obj != null)
		{
			return new ProfileSequence(t.a(obj));
		}
		return null;		
	}
	
	public static ProfileSequence fromTagged(z obj,
		boolean explicit)
	{
		return fromObject(t.a(obj, explicit));
	}
	
	public j getVersion()
	{
		return version;
	}

	public cn getName()
	{
		return name;
	}

	public n getSerialNumber()
	{
		return serialNumber;
	}

	public dv getIssuer()
	{
		return issuer;
	}

	public t getExtras()
	{
		return extras;
	}
	
	/**
	 * Writes elements in the constructor's read order and includes the serial number only when it
	 * is set.
	 */
	@Override
	public s d()
	{
		e v = new e();
		
		v.a( version );
		v.a( new bi( true, 0, name ) );
		if ( serialNumber != null )
		{
			v.a( new bi( true, 1, serialNumber ) ); 		
		}
		v.a( issuer );
		v.a( extras );
		
		return new bd( v );
	}
}
