/*
 * Buffers session event text and posts it, URL-encoded as the events field, to the attribution
 * server's events endpoint.
 */
package app.install;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import app.SdkConfig;
import app.SdkOptions;
import app.core.DataStore;
import app.update.ssl.AppUtils;

import java.io.IOException;

/**
 * Keeps session events and sends them to the attribution server; only what the server accepted
 * is dropped.
 */
public class EventReporter extends InstallClient {
    public final StringBuffer events = new StringBuffer();

    public EventReporter(Context context, Looper looper, SdkConfig config, SdkOptions options, DataStore dataStore) {
        super(context, looper, config, options, dataStore);
    }

    public void addEvent(String event) {
        events.append(event);
    }

    public void flush() {
        // A snapshot: deleting only its length afterwards keeps any events appended during the
        // post for the next flush.
        String sent = events.toString();
        if (sent.isEmpty()) {
            return;
        }
        try {
            ApiHandler.post(buildApiUrl(true, "events"), "events=" + Uri.encode(sent));
            events.delete(0, sent.length());
        } catch (IOException e) {
            AppUtils.log("events kept: " + e);
        }
    }
}
