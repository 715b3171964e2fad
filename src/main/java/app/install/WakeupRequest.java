package app.install;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Asks the server for the install data, waiting at most the timeout for init.
 */
public class WakeupRequest implements Callable<String> {
    public final InstallClient client;
    public final long timeout;

    public WakeupRequest(InstallClient client, long timeout) {
        this.client = client;
        this.timeout = timeout;
    }

    @Override
    public String call() throws Exception {
        // The wait's result is ignored, so after the timeout the request goes out even if init
        // never finished.
        client.initState.latch.await(timeout, TimeUnit.SECONDS);
        return ApiHandler.post(InstallClient.apiUrlFor(client, true, "install"), "");
    }
}
