package unnamed;

/**
 * The persona policy's corporate network store: the settings read from the payload and cleared by
 * reset().
 */
public interface CorporatePolicyStore extends CorporateNetworkPolicyView {
}
