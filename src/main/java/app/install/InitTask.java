package app.install;

import android.net.Uri;

import app.update.ssl.AppUtils;

import java.io.IOException;

/**
 * Sends the install referrer to the server's init, then releases the requests that wait for it.
 */
public class InitTask implements Runnable {
    public final InstallClient client;

    public InitTask(InstallClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        String referrer = client.getInstallReferrer();
        try {
            // A missing referrer is sent as an empty value instead of skipping init.
            String form = "referrer=" + Uri.encode(referrer == null ? "" : referrer);
            AppUtils.log("init: " + ApiHandler.post(InstallClient.apiUrlFor(client, true, "init"), form));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // In finally, so waiting requests are freed even when init fails.
            new LatchReleaser(client).run();
        }
    }
}
