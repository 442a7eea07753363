package com.talratia.tas;

/*
 * Stand-in for the risk engine's native library (com.talratia.tas), which ships only as a device
 * binary. No engine runs here: initialization reports that the architecture is not supported, and
 * every later call reports that the engine is not initialized, so callers take their error paths.
 */
public class TAS_OBJECT_REF {
    private TAS_OBJECT value;

    public TAS_OBJECT get_value() {
        return value;
    }
}
