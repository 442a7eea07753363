package unnamed;

public interface AuthProvider<T extends WebServiceRequest> {
    public T build(T in);

    /** The request made ready to send, as build makes it. */
    public default T convert(T in) {
        return build(in);
    }
}
