package unnamed;

/**
 * Class to hold the state of AuthResponse response.
 * The state is captured before updating settings.
 * Using this state, proper processing can be done to update if needed.
 */
class AuthChangeState {
	boolean customAttributesEnabled;
	boolean appCatalogEnabled;
	boolean betaEnabled;
}
