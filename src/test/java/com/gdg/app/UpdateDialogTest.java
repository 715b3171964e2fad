/*
 * Shows UpdateDialog directly for a made-up UpdateInfo and drives its controls. download() clicks
 * a control and waits until the status text is filled or the action button is clickable again,
 * which is how the dialog ends a successful or a failed download. The tests cover a full download
 * ending in the installer intent, a body cut off mid-download with its retry, an https url whose
 * certificate is refused, and a mandatory update.
 */
package com.gdg.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.InstallSdk;
import app.model.UpdateInfo;

import com.gdg.app.dialog.UpdateDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandIns;

/**
 * The update dialog's download, retry and install, and the pinned TLS.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest extends WithStandIns {
    private static UpdateDialog.Builder show(String url, boolean mandatory) {
        UpdateInfo info = new UpdateInfo();
        info.hasUpdate = true;
        info.updateUrl = url;
        info.updateContent = "new version";
        info.mandatoryUpdate = mandatory;
        UpdateDialog.Builder builder = new UpdateDialog.Builder(RuntimeEnvironment.getApplication(), info);
        builder.show();
        return builder;
    }

    private static void download(View control, UpdateDialog.Builder builder) throws InterruptedException {
        control.performClick();
        StandIns.waitFor(() -> builder.statusText.getText().length() > 0 || builder.actionButton.isClickable());
    }

    @Test
    public void downloadShowsProgressThenStartsInstaller() throws Exception {
        UpdateDialog.Builder builder = show(StandIns.app.url + "app.apk", false);
        assertEquals(View.VISIBLE, builder.cancelView.getVisibility());
        download(builder.actionLayout.findViewById(R.id.start_view), builder);
        assertEquals("更新完成,正在安装...", builder.statusText.getText().toString());
        assertEquals(100, builder.progressBar.getProgress());
        assertEquals("100%", builder.percentText.getText().toString());
        // The installer is started only after a delay on the main looper, so nothing has started
        // until a second is idled.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file handed to the installer must hold exactly the served APK bytes.
        assertArrayEquals(StandIns.app.apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void droppedConnectionOffersRetryThatCompletes() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        StandIns.appWeb.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = StandIns.app.dispatch(request);
                // Only the first request after this point is cut off during its body; the retry's
                // request gets the full answer.
                return requests.getAndIncrement() == 0 ? answer.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : answer;
            }
        });
        UpdateDialog.Builder builder = show(StandIns.app.url + "app.apk", false);
        download(builder.actionLayout.findViewById(R.id.start_view), builder);
        Button retry = builder.actionButton;
        assertEquals("重新更新", retry.getText().toString());
        // On failure the message is set as a hint, not as text, which is why download() also waits
        // on the button.
        assertEquals("更新出错,请重新更新...", builder.statusText.getHint().toString());
        assertTrue(retry.isClickable() && retry.isShown());
        download(retry, builder);
        assertEquals("更新完成,正在安装...", builder.statusText.getText().toString());
    }

    @Test
    public void httpsServerWithAnotherCertificateIsRefused() throws Exception {
        // The app's own init request to that server is counted before the download starts.
        assertTrue(InstallSdk.client.initState.latch.await(5, TimeUnit.SECONDS));
        // An unchanged request count shows that the refused handshake never got as far as an HTTP
        // request.
        int requests = StandIns.installWeb.getRequestCount();
        // The install server's https port presents its test certificate, which the download client
        // refuses.
        UpdateDialog.Builder builder = show("https://127.0.0.1:" + StandIns.installWeb.getPort() + "/app.apk", false);
        download(builder.actionLayout.findViewById(R.id.start_view), builder);
        assertEquals("更新出错,请重新更新...", builder.statusText.getHint().toString());
        assertEquals(requests, StandIns.installWeb.getRequestCount());
    }

    @Test
    public void mandatoryUpdateCannotBeDismissed() {
        UpdateDialog.Builder builder = show(StandIns.app.url + "app.apk", true);
        // A mandatory update hides the cancel control and makes the dialog not cancelable, so back
        // presses and outside taps can't close it.
        assertEquals(View.GONE, builder.cancelView.getVisibility());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }
}
