/*
 * Drives the launcher's start-up chain against the app server and checks what each step leaves
 * behind: the channel, the player addresses from app_map, the UpdateInfo and token file from
 * app_doinit, and the error toasts. launch() returns once updateInfo is set or a toast has
 * appeared, so it covers both success and failure. serve() fails only the first request of one
 * path and records every path in paths so the tests can count them.
 */
package com.gdg.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.download.HttpUtil;
import app.download.listener.ResultCallback;
import app.init.AppInitializer;
import app.model.ConfigKey;
import app.model.UpdateInfo;
import app.update.ssl.AppUtils;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.StandIns;

/**
 * The launcher's init chain, the channel, the app map, the init data and the retry.
 */
@RunWith(RobolectricTestRunner.class)
public class InitChainTest extends WithStandIns {
    /**
     * Filled from MockWebServer's threads while the test thread streams over it, hence the
     * copy-on-write list.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();

    private MainActivity launch() throws InterruptedException {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> launcher.updateInfo != null || ShadowToast.getTextOfLatestToast() != null);
        return launcher;
    }

    /**
     * Answers as the stand-in does, except the first answer for a path that fails starts with.
     */
    private void serve(String failing, MockResponse failure) {
        StandIns.appWeb.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // The count includes this request, so it is 1 only for the first path starting
                // with failing: the second /app_map makes it 2 and gets the usual answer.
                boolean first = paths.stream().filter(p -> p.startsWith(failing)).count() == 1;
                return first && request.getPath().startsWith(failing) ? failure : StandIns.app.dispatch(request);
            }
        });
    }

    @Test
    public void launcherGetsUpdateInfoAndShowsUpdate() throws Exception {
        MainActivity launcher = launch();
        UpdateInfo info = launcher.updateInfo;
        assertEquals("12", ConfigKey.CHANNEL.getValue());
        assertEquals(StandIns.app.url, MyApplication.getInstance().playerInit);
        assertTrue(info.hasUpdate);
        // The server adds this url only because the app's sent version (1) is below its own (2),
        // as the prompt on the next line shows.
        assertEquals(StandIns.app.url + "app.apk", info.updateUrl);
        assertEquals("version 2 replaces 1", info.updateContent);
        assertTrue(info.hasNotice);
        assertTrue(info.noticeBean.content.startsWith("welcome"));
        String token = new String(Files.readAllBytes(AppUtils.getTokenFile(launcher).toPath()));
        assertTrue(token.contains("\"token\":\"" + ConfigKey.TOKEN.getValue() + "\""));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void channelIsReadFromApkEntry() {
        Boolean[] result = new Boolean[1];
        // result[0] is read right after the call, so the test needs the callback to run before
        // loadChannelFromApk returns; onFailure throws instead of storing.
        new AppInitializer().loadChannelFromApk(MyApplication.getInstance(), callback(result));
        assertTrue(result[0]);
        assertEquals("12", ConfigKey.CHANNEL.getValue());
        assertEquals("12", AppUtils.prefs.getString("channel", null));
    }

    @Test
    public void appMapStoresPlayerSettingsForKnownDomainOnly() {
        Boolean[] result = new Boolean[1];
        new AppInitializer().checkAppMap("unknown.example", callback(result));
        assertFalse(result[0]);
        assertEquals(null, MyApplication.getInstance().playerInit);
        new AppInitializer().checkAppMap("app.gdg.local", callback(result));
        assertTrue(result[0]);
        assertEquals(StandIns.app.url + "player/", MyApplication.getInstance().pp);
    }

    @Test
    public void wrongSignAndEmptyDataReachReportError() throws Exception {
        // A different app key makes the md5 sign differ from the one the app sends, so app_doinit
        // answers "sign error". The url is copied so that app_map still points the app back to
        // this same server.
        AppServer otherKey = new AppServer("other-key", "app.gdg.local", 2);
        otherKey.url = StandIns.app.url;
        StandIns.appWeb.setDispatcher(otherKey);
        assertEquals(null, launch().updateInfo);
        assertEquals("sign error", ShadowToast.getTextOfLatestToast());

        // Without the reset the old "sign error" toast would end the next launch's wait at once.
        ShadowToast.reset();
        serve("/app_doinit", new MockResponse().setBody("{\"status\":1,\"data\":{}}"));
        assertEquals(null, launch().updateInfo);
        assertEquals("初始化数据为空", ShadowToast.getTextOfLatestToast());
        assertEquals("", ConfigKey.TOKEN.getValue());
    }

    @Test
    public void appMapTimeOutRetriesAndReachesInitDataOnce() throws Exception {
        // A one-second read timeout makes the unanswered first app_map fail quickly.
        HttpUtil.client = new OkHttpClient.Builder().readTimeout(1, TimeUnit.SECONDS).build();
        serve("/app_map", new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        assertTrue(launch().updateInfo.hasUpdate);
        // Leaves room for any late duplicate request before counting: app_map twice (one retry)
        // and app_doinit once.
        Thread.sleep(500);
        assertEquals(2, paths.stream().filter(p -> p.startsWith("/app_map")).count());
        assertEquals(1, paths.stream().filter(p -> p.startsWith("/app_doinit")).count());
    }

    private static ResultCallback<Boolean> callback(Boolean[] result) {
        return new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                result[0] = success;
            }

            @Override
            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        };
    }
}
