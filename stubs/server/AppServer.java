package server;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own server, for the start and the tests: app_map maps the domains it
 * knows to its own init address, app_doinit checks the form's sign with the shared app key and
 * answers from the form, and app.apk serves an update of bytes it makes itself.
 */
public class AppServer extends Dispatcher {
    public final String appKey;
    public final String knownDomain;
    public final int version;
    public boolean mandatory;
    public String url;
    public final byte[] apk = new byte[200 * 1024];

    public AppServer(String appKey, String knownDomain, int version) {
        this.appKey = appKey;
        this.knownDomain = knownDomain;
        this.version = version;
        new Random(version).nextBytes(apk);
    }

    public static MockWebServer start(AppServer server) throws IOException {
        MockWebServer web = new MockWebServer();
        web.setDispatcher(server);
        web.start();
        server.url = web.url("/").toString();
        return web;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        try {
            String path = request.getRequestUrl().encodedPath();
            if (path.equals("/app.apk")) {
                return new MockResponse().setBody(new Buffer().write(apk)).throttleBody(16 * 1024, 50, TimeUnit.MILLISECONDS);
            }
            JSONObject answer = new JSONObject();
            if (path.equals("/app_map")) {
                String domain = new String(Base64.getUrlDecoder().decode(request.getRequestUrl().queryParameter("param")),
                        StandardCharsets.UTF_8);
                boolean known = domain.equals(knownDomain);
                answer.put("status", known ? 1 : 0);
                if (known) {
                    answer.put("data", new JSONObject().put("PLAYER_INIT", url).put("PP", url + "player/"));
                } else {
                    answer.put("msg", "unknown domain " + domain);
                }
            } else if (path.equals("/app_doinit")) {
                answer = init(form(request.getBody().readUtf8()));
            } else {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setBody(answer.toString());
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private JSONObject init(Map<String, String> form) throws JSONException {
        String signed = "channel=" + form.get("channel") + "&version=" + form.get("version")
                + "&machine_code=" + form.get("machine_code") + "&invitation_uid=" + form.get("invitation_uid")
                + "&maker=" + form.get("maker") + "&mobile_model=" + form.get("mobile_model")
                + "&system_version=" + form.get("system_version") + appKey;
        if (!md5(signed).equals(form.get("sign"))) {
            return new JSONObject().put("status", 0).put("msg", "sign error");
        }
        String deviceId = form.get("cus_device_id2");
        int sentVersion = Integer.parseInt(form.get("version"));
        JSONObject data = new JSONObject()
                .put("channel", form.get("channel"))
                .put("token", md5("token:" + deviceId + appKey))
                .put("uid", String.valueOf(new BigInteger(deviceId.substring(0, 8), 16)))
                .put("bind_account", 0)
                .put("is_vip", 0)
                .put("pp_name", "player")
                .put("update_url", sentVersion < version ? url + "app.apk" : "")
                .put("update_prompt", "version " + version + " replaces " + sentVersion)
                .put("update_apk", "app.apk")
                .put("update_mandatory", mandatory ? 1 : 0)
                .put("notice", new JSONObject().put("title", "notice").put("content", "welcome, " + form.get("maker")));
        return new JSONObject().put("status", 1).put("data", data);
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
