package unnamed;

import java.util.Enumeration;

public class cg extends l {
	
    private j a;
    private co b;
    private v c;
    private cf d;
    private v e;
    
    public cg(co taggedFirst, v set, cf element, v taggedLast) {
        // The first field is derived from the other parts, for example 0 when both tagged parts
        // are null and every set value is 0.
        a = new j(a(taggedFirst, set, taggedLast));
        b = taggedFirst;
        c = set;
        d = element;
        e = taggedLast;
    }

    /**
     * Reads the elements in the order d() writes them; the tagged first part and the trailing
     * tagged part are optional.
     */
    public cg(t sequence) {
    	int index = 0;
    	d element;
        a = (j) sequence.a(index++);
        element = sequence.a(index++);
        
        if (element instanceof z) {
        	b = co.a((z) element, false);
            element = sequence.a(index++);
        }
        c = v.a(element);
        
        this.d = cf.a(sequence.a(index++));
        
        // The trailing part is read only when elements remain after d.
        if (sequence.g() > index) {
        	e = v.a((z) sequence.a(index), false);
        }
    }
    
    /*
     * Returns 0 when both optional parts are absent and every element of the set
     * carries the value 0, otherwise 2.
     */
    public static int a(co taggedFirst, v set, v taggedLast) {
    	int optionalFields = 2;
    	if (taggedFirst == null && taggedLast == null) {
    		optionalFields = 0;
    		Enumeration tags = set.a();
    		while (tags.hasMoreElements()) {
    			if (cv.a(tags.nextElement()).a().a().intValue() != 0) {
    				optionalFields = 2;
    				break;
    			}
    		}
    	}
    	return optionalFields;
    }

    public static cg a(Object obj) {
    	if (obj instanceof cg) {
    		return (cg) obj;
    	} else if (obj != null) {
            return new cg(t.a(obj));
        } else {
        	return null;
        }
	}

	public co a() {
		return b;
	}

	public v b() {
		return c;
	}

	public cf c() {
		return d;
	}

    @Override
    public s d()
    {
        // Output order must match the parsing constructor: a, optional tag 0, c, d, optional tag
        // 1.
        e vector = new e();
       
        vector.a(a);
        
        if (b != null) {
	        vector.a(new bi(false, 0, b));
        }
        vector.a(c);
        vector.a(d);
        if (e != null) {
        	vector.a(new bi(false, 1, e));
        }

        return new ah(vector);
    }

	public v e() {
		return e;
	}
}
