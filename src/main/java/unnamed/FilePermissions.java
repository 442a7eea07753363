package unnamed;

import java.io.File;

/**
 * Maps a Unix-style permission string onto java.io.File permission calls.
 */
public class FilePermissions {

    private static String tag = FilePermissions.class.getSimpleName();

    public static int EXECUTE_BIT = 1;
    public static int WRITE_BIT = 2;
    public static int READ_BIT = 4;

    /**
     * Set permissions on a file from a three-character permission string.
     * Only the last digit (the bits for other users) is applied; a set bit
     * grants the permission to all users, otherwise to the owner only.
     *
     * @param permission The three-character permission string
     * @param filepath   The path to the file
     * @return true if successful, false otherwise
     */
    public static boolean setFilePermissions(String permission, String filepath) {
        boolean ret = false;
        // Any string that is not exactly three characters long is rejected and false is returned.
        if (permission != null && permission.length() == 3) {
            File file = new File(filepath);

            int val = 0;

            try {
                // Only the third character counts. "755" gives 5: read and execute for all users,
                // write for the owner only. A non-digit, as in "75x", returns false.
                val = Integer.parseInt(permission.substring(2, 3));
            } catch (NumberFormatException e) {
                Logger3.error(tag, e, "NumberFormatException for", permission, " set for file at path: ", filepath);
                return ret;
            }

            Logger3.debug(tag, "Setting permissions for file: ", filepath);
            try {
                boolean readable;
                boolean writable;
                boolean executable;

                // A clear bit never revokes anything; it only narrows the grant to the owner.
                if ((READ_BIT & val) == READ_BIT) {
                    readable = (file.setReadable(true, false));  // all users
                } else {
                    readable = (file.setReadable(true, true)); // owner only
                }

                Logger3.debug(tag, "setReadable for file executed with status " + readable);

                if ((WRITE_BIT & val) == WRITE_BIT) {
                    writable = file.setWritable(true, false);  // all users
                } else {
                    writable = file.setWritable(true, true);  // owner only
                }
                Logger3.debug(tag, "setWritable for file executed with status " + writable);

                if ((EXECUTE_BIT & val) == EXECUTE_BIT) {
                    executable = file.setExecutable(true, false);  // all users
                } else {
                    executable = file.setExecutable(true, true);  // owner only
                }

                Logger3.debug(tag, "setExecutable for file executed with status " + executable);
                // True only when all three calls report success.
                ret = (readable && writable && executable);
            } catch (Exception e) {
                Logger3.error(tag, e, "Error setting file permissions for file :", filepath);
            }

            if (ret) {
                Logger3.debug(tag, "Permission succesfully set.");
            }

        } else {
            Logger3.warn(tag, "Invalid permission: ", permission, " set for file at path: ", filepath);
        }
        return ret;
    }

}
