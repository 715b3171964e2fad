/*
 * Waits until init releases the client's latch, then posts the scheme string, URL-encoded as the
 * uri field, to the scheme endpoint and logs the answer. Any error or interruption is printed and
 * not retried.
 */
package app.install;

import android.net.Uri;

import app.update.ssl.AppUtils;

/**
 * Reports the scheme link that opened the app, once init is done.
 */
public class UriReportTask implements Runnable {
    public final InstallClient client;
    public final String scheme;

    public UriReportTask(InstallClient client, String scheme) {
        this.client = client;
        this.scheme = scheme;
    }

    @Override
    public void run() {
        try {
            client.initState.latch.await();
            AppUtils.log("scheme: " + ApiHandler.post(InstallClient.apiUrlFor(client, true, "scheme"), "uri=" + Uri.encode(scheme)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
