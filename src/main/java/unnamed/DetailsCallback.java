/*
 * Receives the assembled detail section for one app once it has loaded.
 */
package unnamed;

public interface DetailsCallback {

	void onDetailsLoaded(AppDetailsSection app);
}
