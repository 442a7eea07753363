/*
 * Builds an ASN.1 Time CHOICE from a Date, formatting it in UTC and encoding years 1950 through
 * 2049 as UTCTime and any other year as GeneralizedTime.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERUTCTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public class Asn1Time extends ASN1Object implements ASN1Choice
{
	ASN1Primitive encoded;

	public Asn1Time(Date time) 
	{
		SimpleTimeZone tz = new SimpleTimeZone(0, "Z");
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(tz);
		String s = f.format(time) + "Z";
		int y = Integer.parseInt(s.substring(0, 4));
		if (y < 1950 || y > 2049)
		{
			encoded = new DERGeneralizedTime(s);
		}
		else
		{
			// UTCTime keeps a two-digit year, so 20240305101500Z is stored as 240305101500Z.
			encoded = new DERUTCTime(s.substring(2));
		}
	}

	@Override
	public ASN1Primitive toASN1Primitive() 
	{
		return encoded;
	}
}
