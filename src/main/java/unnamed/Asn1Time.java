package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * Encodes a date in UTC; years 1950 to 2049 use UtcTime with a two-digit year, all others use
 * GeneralizedTime.
 */
public class Asn1Time extends Asn1Base implements Asn1Encodable
{
	Asn1Object encoded;

	public Asn1Time(Date time) 
	{
		SimpleTimeZone tz = new SimpleTimeZone(0, "Z");
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(tz);
		String s = f.format(time) + "Z";
		int y = Integer.parseInt(s.substring(0, 4));
		// Example: 2030-01-01 00:00 UTC gives "20300101000000Z", which becomes the UtcTime
		// "300101000000Z".
		if (y < 1950 || y > 2049)
		{
			encoded = new GeneralizedTime(s);
		}
		else
		{
			encoded = new UtcTime(s.substring(2));
		}
	}

	@Override
	public Asn1Object toAsn1Object() 
	{
		return encoded;
	}
}
