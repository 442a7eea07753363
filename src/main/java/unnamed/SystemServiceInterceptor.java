package unnamed;

import android.app.Application;

/**
 * Intercepts calls to {@code getSystemService} made on an application.
 */
public interface SystemServiceInterceptor {
  /**
   * The metadata key naming the interceptor.
   */
  String METADATA_INTERCEPTOR_KEY = "applicationLifecycleInterceptor";

  /**
   * Called to intercept a request for a system service.
   *
   * @param application The application obtaining the system service.
   * @param input The name of the requested service.
   * @return The result of processing the input.
   */
  Object interceptGetSystemService(Application application, String input);
}
