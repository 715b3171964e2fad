package app.install.callback;

import app.install.model.InstallData;

/**
 * Gets the first cached data even when the latest answer differs.
 */
public interface InstallResultListener {
    /**
     * Gets the install data, or null and the error.
     */
    void onInstallFinish(InstallData data, String error);
}
