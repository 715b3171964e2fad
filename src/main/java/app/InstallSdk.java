/*
 * Starts the attribution client on its own handler thread and gives the app static calls that each
 * become one message to that client. init must run first: it builds the shared config, options and
 * preference store, starts the thread, queues message 1 and creates the session tracker. Every
 * other call goes through send, which wraps its arguments in MessageParams and posts them with a
 * what code: 2 link data, 3 install data, 11 register, 12 scheme, 31 APK copy, 0 release.
 */
package app;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;

import app.core.DataStore;
import app.install.InstallClient;
import app.install.MessageParams;
import app.install.callback.FileCallback;
import app.install.callback.InstallReceiver;
import app.install.callback.InstallResultListener;
import app.session.SessionTracker;

/**
 * The app's entry to the attribution client: starts it and the session tracker, and sends it one
 * message a call.
 */
public class InstallSdk {
    /**
     * Null until init runs; send dereferences it, so any call made before init throws a
     * NullPointerException.
     */
    public static InstallClient client;
    public static SessionTracker tracker;

    public static void init(Context context, String appKey) {
        SdkConfig config = new SdkConfig(appKey);
        SdkOptions options = new SdkOptions();
        DataStore dataStore = new DataStore(context);
        HandlerThread thread = new HandlerThread("InstallClient-Thread");
        thread.start();
        client = new InstallClient(context, thread.getLooper(), config, options, dataStore);
        // Queued before init returns, so it is handled ahead of every message that send later
        // posts to this looper.
        client.sendEmptyMessage(1);
        tracker = new SessionTracker(context, config, options, dataStore);
    }

    public static void getLinkData(Uri uri, InstallReceiver receiver) {
        send(2, uri, receiver, 0);
    }

    /**
     * Gets the install data; a timeout of 0 or less means ten seconds.
     */
    public static void getInstall(InstallResultListener listener, long timeoutSeconds) {
        send(3, null, listener, timeoutSeconds);
    }

    public static void reportRegister() {
        send(11, null, null, 0);
    }

    public static void reportScheme(Uri uri) {
        send(12, uri, null, 0);
    }

    /**
     * Copies the installed APK to "<files>/<package>.apk".
     */
    public static void copyApk(FileCallback callback) {
        send(31, null, callback, 0);
    }

    public static void release() {
        send(0, null, null, 0);
    }

    private static void send(int what, Object data, Object callback, long timeout) {
        MessageParams params = new MessageParams();
        params.data = data;
        params.callback = callback;
        params.timeout = timeout;
        client.obtainMessage(what, params).sendToTarget();
    }
}
