package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The host's part for the start and the tests: starts both stand-ins on this machine and points
 * the app's server settings at them before Robolectric creates the app, and runs the main looper
 * while the app works.
 */
public class StandIns {
    public static AppServer app;
    public static InstallServer install;
    public static MockWebServer appWeb;
    public static MockWebServer installWeb;

    public static void start() throws IOException, GeneralSecurityException {
        app = new AppServer("gdg-app-key", "app.gdg.local", 2);
        appWeb = AppServer.start(app);
        install = new InstallServer();
        installWeb = InstallServer.start(install);
        System.setProperty("app.server", app.url);
        System.setProperty("install.host", "127.0.0.1:" + installWeb.getPort());
    }

    /**
     * Runs the main looper until done, for at most 15 seconds.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
