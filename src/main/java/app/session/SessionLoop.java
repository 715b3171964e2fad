/*
 * Background loop that flushes the tracker's reporter at least every 10 seconds while running is
 * true. The polled element is discarded, so offering anything to eventQueue only triggers an
 * earlier flush.
 */
package app.session;

import java.util.concurrent.TimeUnit;

public class SessionLoop implements Runnable {
    public final SessionTracker owner;

    public SessionLoop(SessionTracker tracker) {
        this.owner = tracker;
    }

    @Override
    public void run() {
        while (owner.running) {
            try {
                owner.eventQueue.poll(10, TimeUnit.SECONDS);
                owner.reporter.flush();

            } catch (InterruptedException e) {

            }
        }
    }
}
