/*
 * Tracks foreground sessions and sends their durations to an EventReporter. The constructor starts
 * a HandlerThread whose looper drives the reporter and starts a SessionLoop thread that flushes it
 * periodically. It also registers ForegroundCallbacks, which call reportDuration whenever the last
 * started activity stops.
 */
package app.session;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;

import app.SdkConfig;
import app.SdkOptions;
import app.core.DataStore;
import app.install.EventReporter;
import app.util.ClassRegistry;

import java.util.concurrent.LinkedBlockingQueue;

public class SessionTracker {
    public Thread thread;
    public EventReporter reporter;

    /**
     * Volatile so a write from another thread is seen by the loop thread.
     */
    public volatile boolean running;
    public LinkedBlockingQueue eventQueue;
    public Application app;
    public int foregroundCount;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public SessionTracker(Context context, SdkConfig config, SdkOptions options, DataStore dataStore) {
        // Capacity one: at most one pending wake-up for SessionLoop can be queued.
        eventQueue = new LinkedBlockingQueue(1);
        ClassRegistry.register(SessionTracker.class);
        this.app = (Application)context.getApplicationContext();
        thread = new Thread(new SessionLoop(this));

        HandlerThread eventsHandlerThread = new HandlerThread("EventsHandler-Thread");
        eventsHandlerThread.start();

        reporter = new EventReporter(context, eventsHandlerThread.getLooper(), config, options, dataStore);

        // Must be true before the loop thread starts, or SessionLoop would see false and exit at
        // once.
        running = true;

        thread.start();

        this.foregroundCount = 0;
        this.lifecycleCallbacks = new ForegroundCallbacks(this);
        this.app.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    public void reportDuration(long duration) {
        // Sessions of 0 or 1 second are dropped. The event is "<wall-clock ms at
        // report>,<seconds>;" with a timestamp taken when the session ends, so 7 s gives "T,7;".
        if (duration > 1) {
            long start = System.currentTimeMillis();
            String info = start + "," + duration + ";";
            this.reporter.addEvent(info);
        }

    }
}
