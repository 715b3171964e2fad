/*
 * Waits on the client's init latch, then posts an empty form to the register endpoint and logs the
 * answer; any failure, interruption included, is printed and dropped.
 */
package app.install;

import app.update.ssl.AppUtils;

/**
 * Reports a registration, once init is done.
 */
public class RegisterTask implements Runnable {
    public final InstallClient client;

    public RegisterTask(InstallClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            client.initState.latch.await();
            AppUtils.log("register: " + ApiHandler.post(InstallClient.apiUrlFor(client, true, "register"), ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
