/*
 * Creates a ServiceAdapter from options O and states a minimum APK version.
 */
package unnamed;

public interface ServiceBuilder<T extends ServiceAdapter, O> {
    int getMinApkVersion();

    T createAdapter(O o);
}
