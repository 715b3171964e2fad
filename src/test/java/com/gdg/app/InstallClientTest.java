/*
 * Calls each InstallSdk job against the https attribution server and waits for its answer. Before
 * every test, an install-referrer broadcast carrying c=5&d=store is delivered on the main looper
 * for the client's init to send. Callbacks run on other threads, so collect() puts the data, or
 * else the error text, into a blocking queue. next() polls that queue for up to 10 seconds and
 * casts the entry to InstallData, which throws if an error text came instead.
 */
package com.gdg.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.InstallSdk;
import app.install.model.InstallData;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIns;

/**
 * The attribution client's messages through InstallSdk.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallClientTest extends WithStandIns {
    final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void referrer() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "c=5&d=store"));
        // The broadcast stays queued on the paused main looper until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void collect(InstallData data, String error) {
        results.add(data != null ? data : error);
    }

    private InstallData next() throws InterruptedException {
        return (InstallData) results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void initSendsReferrerAndReleasesRequests() throws Exception {
        assertTrue(InstallSdk.client.initState.latch.await(5, TimeUnit.SECONDS));
        assertTrue(StandIns.install.received.contains("init {referrer=c=5&d=store}"));
    }

    @Test
    public void installDataIsCachedFromFirstAnswer() throws Exception {
        InstallSdk.getInstall(this::collect, 5);
        InstallData first = next();
        assertEquals("5", first.getChannel());
        assertEquals("store", first.getData());
        // The server now holds other data for the app key, yet the second answer is still "store",
        // so it comes from the first answer's cache.
        StandIns.install.referrers.put("gdgkey", "c=9&d=later");
        InstallSdk.getInstall(this::collect, 5);
        assertEquals("store", next().getData());
    }

    @Test
    public void installTimeoutFailsSlowServerAndZeroMeansTenSeconds() throws Exception {
        StandIns.installWeb.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Every answer, init included, waits 1.5 s: longer than the 1-second timeout
                // below, but within the 10 seconds that 0 stands for.
                return StandIns.install.dispatch(request).setHeadersDelay(1500, TimeUnit.MILLISECONDS);
            }
        });
        assertTrue(InstallSdk.client.initState.latch.await(5, TimeUnit.SECONDS));
        InstallSdk.getInstall(this::collect, 1);
        assertTrue(results.poll(5, TimeUnit.SECONDS).toString().contains("TimeoutException"));
        // The late answer arrives about half a second after the timeout and must not produce a
        // second callback.
        assertNull(results.poll(2, TimeUnit.SECONDS));
        InstallSdk.getInstall(this::collect, 0);
        assertEquals("5", next().getChannel());
    }

    @Test
    public void linkDataComesFromLinkAndNullDataGivesNoText() throws Exception {
        InstallSdk.getLinkData(Uri.parse("myapp://open?c=7&d=x"), this::collect);
        InstallData link = next();
        assertEquals("7", link.getChannel());
        assertEquals("x", link.getData());
        InstallSdk.getLinkData(Uri.parse("myapp://open?c=8"), this::collect);
        // Without d the server sends a JSON null, which must stay null rather than become text.
        assertNull(next().getData());
    }

    @Test
    public void schemeAndRegistrationAreReported() throws Exception {
        InstallSdk.reportScheme(Uri.parse("myapp://open?c=7"));
        InstallSdk.reportRegister();
        // The two reports go out on different threads, so either may arrive first.
        assertTrue(StandIns.waitFor(() -> StandIns.install.received.contains("scheme {uri=myapp://open?c=7}")
                && StandIns.install.received.contains("register {}")));
    }

    @Test
    public void apkIsCopiedToFiles() throws Exception {
        InstallSdk.copyApk(results::add);
        File copy = (File) results.poll(10, TimeUnit.SECONDS);
        MyApplication app = MyApplication.getInstance();
        assertEquals(new File(app.getFilesDir(), "com.gdg.app.apk"), copy);
        // The copy must be byte for byte the APK the app runs from.
        assertArrayEquals(Files.readAllBytes(new File(app.getApplicationInfo().sourceDir).toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void releaseShutsDownExecutorsAndLooper() throws Exception {
        InstallSdk.release();
        // The looper thread ends asynchronously, so it is joined for up to 5 seconds before the
        // checks.
        InstallSdk.client.getLooper().getThread().join(5000);
        assertTrue(InstallSdk.client.dispatchExecutor.isShutdown() && InstallSdk.client.taskExecutor.isShutdown());
        assertTrue(!InstallSdk.client.getLooper().getThread().isAlive());
    }
}
