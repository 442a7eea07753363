// Stand-in for the network component host (NCHS) client library: its file helpers.
package com.cisco.android.nchs.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies the app asset at assetPath to the file at destPath, replacing it.
     */
    public static void CopyFileFromAssets(Context context, String assetPath, String destPath) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        InputStream in = context.getAssets().open(assetPath);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Makes the file executable by everyone (ownerOnly false) or by its owner only.
     */
    public static boolean SetExecutable(String path, boolean everyone) {
        return new File(path).setExecutable(true, !everyone);
    }
}
