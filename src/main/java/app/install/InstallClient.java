/*
 * Handler that turns SDK messages into background work by reading msg.what and submitting a task,
 * worker or copy job to the dispatch executor. It also builds API URLs, parses install JSON into
 * InstallData and waits briefly for an install referrer. The referrer and referrerLatch fields are
 * shared between getInstallReferrer and whatever thread supplies the referrer. Both thread pools
 * are built the same way, differing only in their thread names and rejection handlers.
 */
package app.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.SdkConfig;
import app.SdkOptions;
import app.core.DataStore;
import app.data.DataRecord;
import app.install.callback.FileCallback;
import app.install.callback.InstallReceiver;
import app.install.callback.InstallResultListener;
import app.install.model.InstallData;
import app.net.ApiHosts;
import app.task.TaskWorker;
import app.util.ClassRegistry;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallClient extends ApiHandler {

    public String referrer;
    /**
     * Count of one, so a single countDown releases every current and later waiter in
     * getInstallReferrer; it is never reset.
     */
    public CountDownLatch referrerLatch = new CountDownLatch(1);

    public InstallClient( Context context, Looper looper, SdkConfig config, SdkOptions options, DataStore dataStore) {
        super(context, looper, config, options, dataStore);
        ClassRegistry.register(InstallClient.class);
    }

    // Prefers the cached record; stores the given one when nothing is cached yet.
    public static DataRecord cachedOrSave(InstallClient client, DataRecord record) {
        // Once anything is cached, later records passed in are discarded, so the first saved
        // record keeps winning.
        DataRecord cached = client.cache.load();
        if (cached != null) {
            record = cached;
        } else {
            client.cache.save(record);
        }
        return record;
    }

    /**
     * Gives null for null or empty JSON and throws JSONException for malformed text, exactly as
     * parseData does.
     */
    public static InstallData parseInstallData(InstallClient client, String installJson) throws JSONException {
        return client.parseData(installJson);
    }

    /**
     * Static pass-through to buildApiUrl, as parseInstallData is to parseData.
     */
    public static String apiUrlFor(InstallClient client, boolean https, String method) {
        return client.buildApiUrl(https, method);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        if (what == 1) {
            InitTask task = new InitTask(this);
            dispatchExecutor.execute(task);
        } else if (what == 2) {
            // For every code that reads msg.obj, the sender must pass a MessageParams whose data
            // and callback have the cast types, or a ClassCastException is thrown here on the
            // handler thread.
            MessageParams params = (MessageParams) msg.obj;
            Uri data = (Uri) params.data;
            InstallReceiver listener = (InstallReceiver) params.callback;

            InstallRequest request = new InstallRequest(this, data);

            InstallResultHandler resultHandler = new InstallResultHandler(this, listener, data);

            TaskWorker worker = new TaskWorker(taskExecutor, request, resultHandler);

            dispatchExecutor.execute(worker);
        } else if (what == 3) {
            MessageParams params = (MessageParams) msg.obj;
           InstallResultListener listener = (InstallResultListener) params.callback;
            long timeOutSecond = params.timeout;
            // A zero or negative timeout falls back to 10 seconds; for example, params.timeout 0
            // gives a 10-second wait. The same value goes to the request and to the worker.
            if (timeOutSecond <= 0) {
                timeOutSecond = 10;
            }
            WakeupRequest request = new WakeupRequest(this, timeOutSecond);

            WakeupResultHandler resultHandler = new WakeupResultHandler(this, listener);

            TaskWorker worker = new TaskWorker(taskExecutor, request, resultHandler);

            worker.timeout = timeOutSecond;

            dispatchExecutor.execute(worker);
        } else if (what == 12) {
            MessageParams params = (MessageParams) msg.obj;
            String scheme = ((Uri) params.data).toString();

            UriReportTask task = new UriReportTask(this, scheme);

            dispatchExecutor.execute(task);
        } else if (what == 11) {
            RegisterTask task = new RegisterTask(this);

            dispatchExecutor.execute(task);
        } else if (what == 31) {
            MessageParams params = (MessageParams) msg.obj;
            FileCallback listener = (FileCallback) params.callback;

            // The source is the installed APK of this app. The target for package com.example.app
            // is <filesDir>/com.example.app.apk, overwritten on each request if copyFile
            // overwrites.
            final String path = context.getApplicationInfo().sourceDir;
            final String targetPath = context.getFilesDir() +File.separator+
                    context.getPackageName()+".apk";
            ApkCopyTask task = new ApkCopyTask(this, path, targetPath, listener);

            dispatchExecutor.execute(task);
        } else if (what == 0) {
            super.release();
        }
    }

    @Override
    public ThreadPoolExecutor createWorkExecutor() {
        // Three threads at most, plus ten queued tasks. A fourteenth task submitted while all
        // three threads are busy and the queue is full goes to TaskRejectHandler, which drops it.
        // Core threads may exit after 60 idle seconds.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS
                ,new LinkedBlockingQueue<Runnable>(10), new TaskThreadFactory(this), new TaskRejectHandler(this));
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    @Override
    public ThreadPoolExecutor createFetchExecutor() {
        // Same sizing as the work pool (3 threads, queue of 10, 60 s idle timeout); overflow goes
        // to FetchRejectHandler and is dropped.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS
                , new LinkedBlockingQueue<Runnable>(10), new FetchThreadFactory(this), new FetchRejectHandler(this));
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    public final String buildApiUrl(boolean https, String method) {
        // The flag picks only the host; both branches are formatted with the https scheme. For
        // method "init" the URL ends in /api/v2/android/<appKey>/init.
        String host = https ? ApiHosts.secondaryHost : "api.openinstall.io";
        return String.format("https://%s/api/v2/android/%s/%s", host, appKey, method);
    }

    public final InstallData parseData(String installJson) throws JSONException {
        if (TextUtils.isEmpty(installJson)) {
            return null;
        }
        InstallData installData = new InstallData();
        JSONObject installJSON = new JSONObject(installJson);
        if (installJSON.has("c")) {
            installData.setChannel(installJSON.optString("c"));
        }
        // A "d" key holding JSON null is skipped, leaving data unset rather than storing it. "c"
        // is copied whenever the key exists.
        if (installJSON.has("d")
                && !installJSON.isNull("d")) {
            installData.setData(installJSON.optString("d"));
        }
        return installData;
    }

    public final String getInstallReferrer() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        PackageManager pm = context.getPackageManager();
        boolean found = false;
        // Returns null at once unless this app declares a receiver for the install-referrer
        // broadcast, so apps without one never block here.
        for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                found = true;
                break;
            }
        }
        if (!found) return null;
        try {
            // Blocks up to 1.8 s. On timeout or interrupt it falls through and returns whatever
            // referrer holds, possibly null.
            referrerLatch.await(1800L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        return referrer;
    }

    /**
     * 使用CountDownLatch类可以让一个线程或多个线程等待被其他线程的一组操作完成后再继续执行。
     * await方法是已阻塞方式进行，若当前计数器大于0，调用此方法的线程将一直等到技数器为0位置，
     * 或者是当前线程在别的线程中被interrupt或指定的等待时间内未执行任务，
     * */

}
