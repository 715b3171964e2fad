/*
 * Plays the host once through every job and prints the results rather than asserting them. It
 * delivers the referrer broadcast, starts MainActivity and waits for updateInfo, then prints the
 * init results. Next it clicks download in the update dialog, follows the installer intent and
 * calls each InstallSdk job in turn. Finally it makes two visits for the session loop and releases
 * the SDK. The launcher stays resumed until the visits, so its time there counts.
 */
package com.gdg.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import app.InstallSdk;
import app.install.model.InstallData;
import app.model.ConfigKey;
import app.model.UpdateInfo;
import app.update.ssl.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import server.StandIns;

/**
 * The start: plays the host. It starts the stand-ins, lets Robolectric create MyApplication and
 * the launcher, drives each job and prints what it gave back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends WithStandIns {
    @Test
    public void start() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "c=5&d=from-store"));
        // Delivers the queued broadcast before the launcher starts, so the referrer is there for
        // the client's init.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        StandIns.waitFor(() -> launcher.get().updateInfo != null);
        UpdateInfo info = launcher.get().updateInfo;
        System.out.println("channel: " + ConfigKey.CHANNEL.getValue());
        System.out.println("app_map: PLAYER_INIT=" + app.playerInit + " PP=" + app.pp);
        System.out.println("app_doinit: update=" + info.hasUpdate + " url=" + info.updateUrl + " mandatory=" + info.mandatoryUpdate
                + " text=" + info.updateContent + " notice=" + info.noticeBean.title + ": " + info.noticeBean.content);
        System.out.println("token file: " + new String(Files.readAllBytes(AppUtils.getTokenFile(app).toPath())));

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView percent = dialog.findViewById(R.id.percent_text);
        TextView status = dialog.findViewById(R.id.status_text);
        dialog.findViewById(R.id.start_view).performClick();
        StringBuilder steps = new StringBuilder();
        // Each poll appends the percent text only when it differs from the last step kept (the
        // text after the final space, e.g. "50%" of " 0% 50%"), so each distinct value prints
        // once. The wait ends once status has text or a hint.
        StandIns.waitFor(() -> {
            if (!percent.getText().toString().equals(steps.toString().replaceAll(".* ", ""))) {
                steps.append(" ").append(percent.getText());
            }
            return status.getText().length() > 0 || status.getHint() != null;
        });
        System.out.println("download:" + steps);
        System.out.println("status: " + status.getText());
        // The installer intent is started only after a delayed post on the main looper, so a
        // second is idled first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent installer = shadowOf(app).getNextStartedActivity();
        File apk = new File(installer.getData().getPath());
        System.out.println("installer: " + installer + " file bytes as served: "
                + Arrays.equals(Files.readAllBytes(apk.toPath()), StandIns.app.apk));

        BlockingQueue<String> results = new ArrayBlockingQueue<>(10);
        InstallSdk.getInstall((data, error) -> results.add(describe(data, error)), 5);
        System.out.println("install data: " + results.poll(10, TimeUnit.SECONDS));
        StandIns.install.referrers.put("gdgkey", "c=9&d=changed-on-server");
        InstallSdk.getInstall((data, error) -> results.add(describe(data, error)), 5);
        System.out.println("install data again, from the cache though the server's changed: " + results.poll(10, TimeUnit.SECONDS));
        InstallSdk.getLinkData(Uri.parse("myapp://open?c=7&d=x"), (data, error) -> results.add(describe(data, error)));
        System.out.println("link data: " + results.poll(10, TimeUnit.SECONDS));
        InstallSdk.reportScheme(Uri.parse("myapp://open?c=7&d=x"));
        InstallSdk.reportRegister();
        InstallSdk.copyApk(file -> results.add(file + " (" + file.length() + " bytes)"));
        System.out.println("apk copy: " + results.poll(10, TimeUnit.SECONDS));

        // Together with the second idled after the download, this gives the launcher a 4-second
        // visit; the next activity's visit takes no clock time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        launcher.pause().stop();
        ActivityController<Activity> shortVisit = Robolectric.buildActivity(Activity.class).setup();
        shortVisit.pause().stop();
        System.out.println("visits: the launcher's of 4 s, a short one; waiting for the session loop's flush");
        // The session loop sends events on its own, so this waits for the first events report.
        StandIns.waitFor(() -> StandIns.install.received.stream().anyMatch(r -> r.startsWith("events")));
        StandIns.install.received.forEach(r -> System.out.println("attribution server received: " + r));

        InstallSdk.release();
        // waitFor's boolean is printed, true once both executors report shut down.
        System.out.println("released, both executors shut down: " + StandIns.waitFor(() ->
                InstallSdk.client.dispatchExecutor.isShutdown() && InstallSdk.client.taskExecutor.isShutdown()));
    }

    private static String describe(InstallData data, String error) {
        // An answer with no data prints the error text instead.
        return data == null ? "error " + error : "channel=" + data.getChannel() + " data=" + data.getData();
    }
}
