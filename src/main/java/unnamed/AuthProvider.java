package unnamed;

public interface AuthProvider<T extends WebServiceRequest> {
    public T build(T in);
}
