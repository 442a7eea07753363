package com.cisco.anyconnect.vpn.android.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs shell commands for the engine.
 */
public final class ProcessUtils {

    /**
     * The command could not be started or was interrupted.
     */
    public static class ProcessLaunchException extends Exception {
        private static final long serialVersionUID = 1L;

        public ProcessLaunchException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private ProcessUtils() {
    }

    /**
     * Runs cmd through the shell, as root (su) when asRoot, appends what it prints to output and
     * returns its exit status.
     */
    public static int runCmd(String cmd, StringBuilder output, boolean asRoot) throws ProcessLaunchException {
        String[] command = asRoot ? new String[] {"su", "-c", cmd} : new String[] {"sh", "-c", cmd};
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            return process.waitFor();
        } catch (IOException e) {
            throw new ProcessLaunchException("Cannot run: " + cmd, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ProcessLaunchException("Interrupted: " + cmd, e);
        }
    }
}
