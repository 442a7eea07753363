// Stand-in for Play services' API descriptor: the name of an API, the builder of its client and
// the key its client is found under in a client manager.
package unnamed;

public final class ServiceApi<O> {
    private final String name;
    private final ClientBuilder<?, O> clientBuilder;
    private final ApiClientKey<?> clientKey;

    public <C extends ApiClient> ServiceApi(String name, ClientBuilder<C, O> clientBuilder,
            ApiClientKey<C> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public String getName() {
        return name;
    }

    public ClientBuilder<?, O> getClientBuilder() {
        return clientBuilder;
    }

    public ApiClientKey<?> getClientKey() {
        return clientKey;
    }
}
