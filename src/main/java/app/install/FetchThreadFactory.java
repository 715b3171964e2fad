/*
 * Thread factory for the fetch pool that names its threads pool-core-f-1, pool-core-f-2 and so on.
 */
package app.install;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FetchThreadFactory implements ThreadFactory {
    /**
     * Starts at 1, and getAndIncrement gives each concurrent newThread call a distinct number.
     */
    public AtomicInteger threadCount = new AtomicInteger(1);

    public FetchThreadFactory(InstallClient installClient) {
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread t = new Thread(r);
        t.setName(new StringBuilder("pool-core-f-").append(threadCount.getAndIncrement()).toString());
        return t;
    }
}
