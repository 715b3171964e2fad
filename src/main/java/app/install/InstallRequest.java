package app.install;

import android.net.Uri;

import java.util.concurrent.Callable;

/**
 * Asks the server for the data of the link that opened the app, once init is done.
 */
public class InstallRequest implements Callable<String> {
    public final InstallClient client;
    public final Uri uri;

    public InstallRequest(InstallClient client, Uri uri) {
        this.client = client;
        this.uri = uri;
    }

    @Override
    public String call() throws Exception {
        // Waits with no limit. An interrupt ends the wait with InterruptedException.
        client.initState.latch.await();
        return ApiHandler.post(InstallClient.apiUrlFor(client, true, "link"), "uri=" + Uri.encode(uri.toString()));
    }
}
