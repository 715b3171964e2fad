/*
 * Measures how long the app stays in the foreground by counting started activities in the
 * tracker's shared foregroundCount. It stamps the time when the count leaves zero and reports the
 * elapsed seconds when it returns to zero.
 */
package app.session;

import android.app.Activity;
import android.os.SystemClock;

import app.ActivityLifecycleAdapter;

public class ForegroundCallbacks extends ActivityLifecycleAdapter {
    public final SessionTracker tracker;
    public long startTime;

    public ForegroundCallbacks(SessionTracker tracker) {
        this.startTime = 0L;
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.tracker.foregroundCount == 0) {
            startTime = SystemClock.elapsedRealtime();
        }

        ++this.tracker.foregroundCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --tracker.foregroundCount;
        if (tracker.foregroundCount == 0) {
            // Integer division truncates to whole seconds: started at 5,000 ms and last stopped at
            // 12,700 ms gives 7.
            long duration = (SystemClock.elapsedRealtime() - startTime) / 1000L;
            tracker.reportDuration(duration);
        }
    }
}
