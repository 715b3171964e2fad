/*
 * Passes every answer through the client's cachedOrSave and parses the record it returns. The
 * listener gets that parsed data, or null with the parse error or request failure message.
 */
package app.install;

import app.data.DataRecord;
import app.download.listener.ResultCallback;
import app.install.callback.InstallResultListener;

import org.json.JSONException;

/**
 * Caches the first install data and hands the cached data, or the failure, to the listener.
 */
public class WakeupResultHandler implements ResultCallback<String> {
    public final InstallClient client;
    public final InstallResultListener listener;

    public WakeupResultHandler(InstallClient client, InstallResultListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String answer) {
        // The returned record, not the new answer, is what gets parsed and handed on.
        DataRecord record = InstallClient.cachedOrSave(client, new DataRecord(answer));
        try {
            listener.onInstallFinish(InstallClient.parseInstallData(client, record.data), null);
        } catch (JSONException e) {
            listener.onInstallFinish(null, e.getMessage());
        }
    }

    @Override
    public void onFailure(String msg) {
        listener.onInstallFinish(null, msg);
    }
}
