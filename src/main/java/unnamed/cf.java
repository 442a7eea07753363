package unnamed;

/**
 * ASN.1 sequence of an object identifier, a value and an optional element
 * carried with the implicit tag [0].
 */
public class cf extends l
{
    private m a;
    private dv b;
    private n c;
    
    public cf(m algorithm, dv value, n parameters)
    {
        this.a = algorithm;
        this.b = value;
        this.c = parameters;
    }
    
    private cf(t seq)
    {
        // Two elements are required. A third is optional, and anything past it is ignored.
        if (seq.g() < 2)
        {
            throw new IllegalArgumentException("Truncated Sequence Found");
        }
        
        a = (m)seq.a(0);
        b = dv.a(seq.a(1));
        
        if (seq.g() > 2)
        {
            // The element at index 2 is read with false, which pairs with the false used when
            // writing it in d().
            c = n.a((z)(seq.a(2)), false);
        }
    }
    
    /**
     * Returns obj itself when it is already a cf, null for null, and otherwise parses it as a
     * sequence.
     */
    public static cf a(Object obj)
    {
        if(obj instanceof cf)
        {
            return (cf)obj;
        }
        else if(obj != null)
        {
            return new cf(t.a(obj));
        }
        else
        {
            return null;
        }
    }
    
    public dv a()
    {
        return b;
    }
    
    public n b()
    {
        return c;
    }

    @Override
    public s d()
    {
        e v = new e();
        v.a(a);
        v.a(b);
        // Written only when present, under tag 0, so the encoding holds two or three elements.
        if (c != null)
        {
            v.a(new al(false, 0, c));
        }
        
        return new ah(v);
    }

}
