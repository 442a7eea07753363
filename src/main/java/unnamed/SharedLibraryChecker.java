package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The agent's native libraries that sibling apps may read through FirstPartyAppDataProvider, and
 * their SHA-1 hashes, kept in the preference store so the apps can check what they load.
 */
public final class SharedLibraryChecker {

    private static final String TAG = SharedLibraryChecker.class.getSimpleName();

    /**
     * File names inside the app's native library directory.
     */
    public static final Set<String> NATIVE_LIBRARIES = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList("libmaascrypto.so", "libutilsHelper.so")));

    private SharedLibraryChecker() {
    }

    public static String getHashKey(String libFile) {
        return "SHARED_LIBRARY_SHA1_" + libFile;
    }

    /**
     * Null when the library is not installed or cannot be read.
     */
    public static String getLibraryHash(String libFile) {
        String nativeLibPath = ControlApplication.getInstance().getApplicationInfo().nativeLibraryDir;
        File file = new File(nativeLibPath, libFile);
        if (!file.exists()) {
            Logger3.warn(TAG, "Shared library not found: ", libFile);
            return null;
        }
        return FileDigests.sha1(file);
    }

    /**
     * Computes each library's hash and stores it under its hash key; missing libraries are
     * skipped.
     */
    public static void insertLibraryHashes() {
        PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        for (String libFile : NATIVE_LIBRARIES) {
            String hash = getLibraryHash(libFile);
            if (!DeviceUtils.isNullOrEmpty(hash)) {
                prefs.updateString(getHashKey(libFile), hash);
            }
        }
    }
}
