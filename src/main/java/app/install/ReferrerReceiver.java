package app.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.InstallSdk;

/**
 * Takes the install referrer that the store broadcasts and wakes the init that waits for it.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before countDown, so whoever the latch releases sees this referrer.
        InstallSdk.client.referrer = intent.getStringExtra("referrer");
        InstallSdk.client.referrerLatch.countDown();
    }
}
