/*
 * Parses the link request's raw answer into InstallData through the client's parseData. The
 * receiver gets exactly one call: the data with a null error, or null data with the parse or
 * request failure message.
 */
package app.install;

import android.net.Uri;

import app.download.listener.ResultCallback;
import app.install.callback.InstallReceiver;

import org.json.JSONException;

/**
 * Hands the link's data, or the failure, to the receiver.
 */
public class InstallResultHandler implements ResultCallback<String> {
    public final InstallClient client;
    public final InstallReceiver receiver;

    public InstallResultHandler(InstallClient client, InstallReceiver receiver, Uri uri) {
        this.client = client;
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(String answer) {
        try {
            receiver.onReceive(client.parseData(answer), null);
        } catch (JSONException e) {
            receiver.onReceive(null, e.getMessage());
        }
    }

    @Override
    public void onFailure(String msg) {
        receiver.onReceive(null, msg);
    }
}
