// Stand-in for Play services' client settings, under the name the agent's code gives them: what a
// client is built with, here the scopes its API asks for.
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ClientConfig {
    private final Set<Scope> requiredScopes;

    public ClientConfig(List<Scope> scopes) {
        this.requiredScopes = Collections.unmodifiableSet(new LinkedHashSet<Scope>(scopes));
    }

    public Set<Scope> getRequiredScopes() {
        return requiredScopes;
    }
}
