package unnamed;

/**
 * Holds one of the accepted signer identifier forms.
 */
public class SignerIdentifier extends l implements c_2 {
    private d a;

    public SignerIdentifier(ch id) {
        this.a = id;
    }

    public SignerIdentifier(n id) {
        // The n form is wrapped before it is stored.
        this.a = new bi(false, 0, id);
    }

    public SignerIdentifier(s id) {
        this.a = id;
    }

    /**
     * Returns null for null and the same object for a SignerIdentifier. It wraps ch, n and s
     * values and throws IllegalArgumentException for any other type.
     */
    public static SignerIdentifier a(Object o) {
        if (o == null || o instanceof SignerIdentifier) {
            return (SignerIdentifier)o;
        }

        if (o instanceof ch) {
            return new SignerIdentifier((ch)o);
        } else if (o instanceof n) {
            return new SignerIdentifier((n)o);
        } else if (o instanceof s) {
            return new SignerIdentifier((s)o);
        }

        throw new IllegalArgumentException("Illegal object in SignerIdentifier: " + o.getClass().getName());
    }

    public boolean a() {
        return (a instanceof z);
    }

    @Override
    public s d() {
        return a.d();
    }
}
