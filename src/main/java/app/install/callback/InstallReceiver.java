package app.install.callback;

import app.install.model.InstallData;

/**
 * The error text may come from a failed request or a JSON parse.
 */
public interface InstallReceiver {
    /**
     * Gets the data of the link that opened the app, or null and the error.
     */
    void onReceive(InstallData data, String error);
}
