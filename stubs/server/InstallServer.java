package server;

import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.conscrypt.Conscrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the attribution server, over https with a test certificate for 127.0.0.1 that
 * start() makes the JVM trust: init keeps the referrer of each app key, the install data comes
 * from that referrer's query, the link data from the link's own query, and the scheme,
 * registration and event reports are kept as they came.
 */
public class InstallServer extends Dispatcher {
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final Map<String, String> referrers = new ConcurrentHashMap<>();

    public static MockWebServer start(Dispatcher dispatcher) throws IOException, GeneralSecurityException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        // Conscrypt, as under Robolectric the JDK's own TLS can't start once Conscrypt is installed.
        SSLContext client = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        client.init(null, new TrustManager[] {new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().trustManager()}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        SSLContext server = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        server.init(new KeyManager[] {new HandshakeCertificates.Builder().heldCertificate(certificate).build().keyManager()}, null, null);
        MockWebServer web = new MockWebServer();
        web.useHttps(server.getSocketFactory(), false);
        web.setDispatcher(dispatcher);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        return web;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // The path is /api/v2/android/<app key>/<method>.
        List<String> path = request.getRequestUrl().pathSegments();
        String appKey = path.get(3);
        String method = path.get(4);
        Map<String, String> form = AppServer.form(request.getBody().readUtf8());
        received.add(method + " " + form);
        try {
            switch (method) {
                case "init":
                    // An init without a referrer leaves the install's referrer as it was.
                    if (!form.get("referrer").isEmpty()) {
                        referrers.put(appKey, form.get("referrer"));
                    }
                    return ok(new JSONObject().put("code", 0));
                case "install":
                    return ok(data(referrers.getOrDefault(appKey, "")));
                case "link":
                    return ok(data(form.get("uri")));
                case "scheme":
                case "register":
                case "events":
                    return ok(new JSONObject().put("code", 0));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    /**
     * The channel "c" and data "d" of a query such as "c=7&d=x" or a link "myapp://open?c=7&d=x";
     * a missing d is a JSON null.
     */
    private static JSONObject data(String link) throws JSONException {
        Map<String, String> query = AppServer.form(link.substring(link.indexOf('?') + 1));
        return new JSONObject().put("c", query.getOrDefault("c", "")).put("d", query.containsKey("d") ? query.get("d") : JSONObject.NULL);
    }

    private static MockResponse ok(JSONObject answer) {
        return new MockResponse().setBody(answer.toString());
    }
}
