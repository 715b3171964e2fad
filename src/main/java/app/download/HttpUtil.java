/*
 * Sends app-server requests with one shared OkHttp client and downloads files over
 * HttpURLConnection. get and post both go through call, which runs the request synchronously,
 * parses the body into Params and reports to the callback with the caller's code. download streams
 * into the file and reports progress, then success, error or stall.
 */
package app.download;

import app.download.listener.DownloadListener;
import app.download.listener.ResponseCallback;
import app.model.Params;
import app.update.ssl.TrustedSslContext;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the app server, whose JSON answers become Params, and the APK download.
 */
public class HttpUtil {
    /**
     * The app server's base address, ending in "/"; MyApplication sets it.
     */
    public static String baseUrl;
    public static OkHttpClient client = new OkHttpClient();

    public static void get(String method, int code, String param, ResponseCallback callback) {
        // param is appended without encoding, so characters such as & or spaces must already be
        // encoded by the caller.
        call(new Request.Builder().url(baseUrl + method + "?param=" + param).build(), code, callback);
    }

    /**
     * Posts the form to method at domain, an address such as the PLAYER_INIT one.
     */
    public static void post(String method, int code, String domain, FormBody body, ResponseCallback callback) {
        call(new Request.Builder().url(domain + method).post(body).build(), code, callback);
    }

    private static void call(Request request, int code, ResponseCallback callback) {
        Params params;
        // execute blocks the calling thread; the try closes the response and its body.
        try (Response response = client.newCall(request).execute()) {
            params = new Params(new JSONObject(response.body().string()));
        } catch (SocketTimeoutException e) {
            callback.onFailure(code, "time_out");
            return;
        } catch (IOException | JSONException e) {
            callback.onFailure(code, e.getMessage());
            return;
        }
        // Called outside the try, so an exception thrown by onSuccess is not reported as a request
        // failure.
        callback.onSuccess(code, params);
    }

    /**
     * Downloads url into file; an https server must pass TrustedSslContext's certificate.
     */
    public static void download(String url, File file, DownloadListener listener) {
        long read = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(TrustedSslContext.createTrustContext().getSocketFactory());
            }
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Without an announced length this is -1, so read never equals it and even a finished
            // download ends in onDownloadError.
            long length = connection.getContentLength();
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                int last = -1;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    read += count;
                    // The long multiply keeps read * 100 from overflowing on large files; 5,000 of
                    // 20,000 bytes gives 500000 / 20000 = 25.
                    int percent = (int) (read * 100 / length);
                    // last starts at -1, so the first chunk reports, and chunks that leave the
                    // percent unchanged report nothing.
                    if (percent != last) {
                        last = percent;
                        listener.onDownloadProgress(percent);
                    }
                }
            }
            if (read == length) {
                listener.onDownloadSuccess(file.getPath());
            } else {
                listener.onDownloadError();
            }
        } catch (SocketTimeoutException e) {
            listener.onDownloadStalled(read);
        } catch (IOException e) {
            listener.onDownloadError();
        }
    }
}
