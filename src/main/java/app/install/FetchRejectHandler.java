/*
 * Rejection policy for the fetch pool: rejectedExecution does nothing, so a refused task is never
 * run and nothing is reported.
 */
package app.install;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class FetchRejectHandler implements RejectedExecutionHandler {

    public FetchRejectHandler(InstallClient installClient) {
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
    }
}
