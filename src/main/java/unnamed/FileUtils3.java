package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: reading a whole file, copying one file to another and deleting a tree (the last
 * hands on to FileUtils2).
 */
public final class FileUtils3 {

    private FileUtils3() {
    }

    /** The whole content of the file. */
    public static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return StreamUtils2.readFully(in);
        } finally {
            StreamUtils2.close(in);
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        return readBytes(file);
    }

    /** Writes the content of source to target, replacing what target held. */
    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            StreamUtils2.copy(in, out);
        } finally {
            StreamUtils2.close(in);
            StreamUtils2.close(out);
        }
    }

    /** Deletes the file, or the folder with all it holds; returns how many files went. */
    public static int deleteRecursively(File fileOrDirectory) throws IOException {
        return FileUtils2.deleteRecursively(fileOrDirectory);
    }
}
