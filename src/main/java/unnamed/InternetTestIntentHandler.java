package unnamed;

import com.zalrenex.maas360.android.control.services.intenthandlers.NetworkIntentHandler;

/**
 * Response listener that targets the network intent handler with the internet test response action.
 */
class InternetTestIntentHandler extends BaseResponseListener {
    final NetworkStateService detector;

    public InternetTestIntentHandler(NetworkStateService detector) {
        super(detector.application, NetworkIntentHandler.class);
        this.detector = detector;
    }

    /**
     * The incoming value is ignored, so every response uses the same fixed action.
     */
    @Override
    public String buildIntentAction(String intent) {
        return "INTERNET_TEST_RESPONSE_INTENT";
    }
}
