package com.talratia.tas;

/*
 * Stand-in for the risk engine's native library (com.talratia.tas), which ships only as a device
 * binary. No engine runs here: initialization reports that the architecture is not supported, and
 * every later call reports that the engine is not initialized, so callers take their error paths.
 */
public final class tas {

    static final int RESULT_NOT_INITIALIZED = -7;
    static final int RESULT_ARCH_NOT_SUPPORTED = -10;

    private tas() {
    }

    public static int TasStartBackgroundOps() {
        return RESULT_NOT_INITIALIZED;
    }

    public static int TasWaitForBackgroundOps(int timeoutMillis) {
        return RESULT_NOT_INITIALIZED;
    }

    public static int TasDraGetRiskAssessment(TAS_OBJECT_REF assessment) {
        return RESULT_NOT_INITIALIZED;
    }

    public static int TasDraGetRiskAssessmentItemByName(TAS_OBJECT assessment, String name, TAS_DRA_ITEM_INFO item) {
        return RESULT_NOT_INITIALIZED;
    }

    public static int TasObGetCollectionPropertyCount(TAS_OBJECT object, String property, TAS_INT_REF count) {
        return RESULT_NOT_INITIALIZED;
    }

    public static int TasObGetCollectionObjectPropertyItem(TAS_OBJECT object, String property, int index, TAS_OBJECT_REF item) {
        return RESULT_NOT_INITIALIZED;
    }

    public static int TasObGetScalarStringProperty(TAS_OBJECT object, String property, TAS_STRING_REF value) {
        return RESULT_NOT_INITIALIZED;
    }

    public static int TasGetCurrentVersion(TAS_VERSION_INFO version) {
        return RESULT_NOT_INITIALIZED;
    }
}
