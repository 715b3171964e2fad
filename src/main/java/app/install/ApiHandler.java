package app.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.SdkConfig;
import app.SdkOptions;
import app.core.DataStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A handler on the client's own looper with the context, the data cache, the fetch and work
 * executors, the app key and the init state that requests wait on.
 */
public abstract class ApiHandler extends Handler {
    public final Context context;
    public final DataStore cache;
    public final String appKey;
    public final InitState initState = new InitState();
    public final ThreadPoolExecutor dispatchExecutor;
    public final ThreadPoolExecutor taskExecutor;

    /**
     * The executors come from subclass hooks called inside this constructor, so an override must
     * not read the subclass's own fields, which are still unset.
     */
    public ApiHandler(Context context, Looper looper, SdkConfig config, SdkOptions options, DataStore dataStore) {
        super(looper);
        this.context = context;
        this.cache = dataStore;
        this.appKey = config.appKey;
        this.dispatchExecutor = createFetchExecutor();
        this.taskExecutor = createWorkExecutor();
    }

    public abstract ThreadPoolExecutor createWorkExecutor();

    public abstract ThreadPoolExecutor createFetchExecutor();

    /**
     * shutdown lets queued tasks finish but takes no new ones. quit drops any messages still
     * pending.
     */
    public void release() {
        dispatchExecutor.shutdown();
        taskExecutor.shutdown();
        getLooper().quit();
    }

    /**
     * Posts the form to the attribution server and gives its answer; an answer other than 2xx
     * throws.
     */
    public static String post(String url, String form) throws IOException {
        // No timeouts are set here, so the call blocks until the server answers or the connection
        // fails.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // doOutput makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream output = connection.getOutputStream()) {
            output.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream input = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                answer.write(buffer, 0, count);
            }
        }
        // Decoded as UTF-8 whatever charset the server names.
        return answer.toString("UTF-8");
    }

    /**
     * Released once init has answered or failed.
     */
    public static class InitState {
        /**
         * A count of one: the first countDown opens it for good, and later ones do nothing.
         */
        public final CountDownLatch latch = new CountDownLatch(1);
    }
}
