package app.install.callback;

import java.io.File;

/**
 * Failure gives only null, with no cause.
 */
public interface FileCallback {
    /**
     * Gets the copied file, or null when the copy failed.
     */
    void onFile(File file);
}
