package unnamed;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Frees the image loaders' bitmap caches when the system runs low on memory.
 */
class MemoryTrimCallbacks implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        // From TRIM_MEMORY_MODERATE (60) on the process is a likely kill candidate.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            ImageLoader.clearAll();
        }
    }

    @Override
    public void onLowMemory() {
        ImageLoader.clearAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
