package com.talratia.tas;

import android.content.Context;

/*
 * Stand-in for the risk engine's native library (com.talratia.tas), which ships only as a device
 * binary. No engine runs here: initialization reports that the architecture is not supported, and
 * every later call reports that the engine is not initialized, so callers take their error paths.
 */
public final class atas {

    /** Receives exceptions that the engine raises on its own threads. */
    public interface ExceptionCallbackInterface {
        void ExceptionNotice(String error);
    }

    private atas() {
    }

    /** Returns TAS_RESULT_ARCH_NOT_SUPPORTED (-10): there is no native engine for this host. */
    public static int TasInitializeWithCallback(Context context, TAS_CLIENT_INFO info, int flags,
            ExceptionCallbackInterface callback) {
        return tas.RESULT_ARCH_NOT_SUPPORTED;
    }
}
