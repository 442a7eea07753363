package unnamed;

public interface AuthProvider<T extends AuthResource2> {
    public T convert(T in);
}
