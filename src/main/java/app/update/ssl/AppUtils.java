/*
 * Static helpers for string encoding and hashing, debug logging, file locations under the app's
 * files directory, device identifiers, a toast and a byte copy between files. saveChannel
 * dereferences prefs, so it throws until prefs is set.
 */
package app.update.ssl;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's preferences, device ids, files and the helpers that the init chain and the
 * attribution client share.
 */
public class AppUtils {
    /**
     * Opened by MyApplication.onCreate.
     */
    public static SharedPreferences prefs;

    /**
     * URL-safe Base64 on one line with padding kept; for example "hi" becomes "aGk=".
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * The MD5 of the text as 32 hex digits.
     */
    public static String sign(String text) throws NoSuchAlgorithmException {
        // MD5 gives 16 bytes; signum 1 keeps the BigInteger non-negative, and %032x pads leading
        // zeros so the hex is always 32 digits.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    public static void log(String message) {
        Log.d("app", message);
    }

    public static File getTokenFile(Context context) {
        return new File(context.getFilesDir(), "token");
    }

    public static File getDeviceIdFile(Context context) {
        return new File(context.getFilesDir(), "device_id");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Wi-Fi MAC as "aa:bb:..."; throws when the device has no Wi-Fi interface.
     */
    public static String getDeviceMac() throws SocketException {
        StringBuilder mac = new StringBuilder();
        for (byte b : NetworkInterface.getByName("wlan0").getHardwareAddress()) {
            // Each byte becomes two lowercase hex digits, with a colon before every byte but the
            // first; bytes 0x0a and 0xff give "0a:ff".
            mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
        }
        return mac.toString();
    }

    public static void saveChannel(String channel) {
        // Written under "channel", an entry separate from the "CHANNEL" key that ConfigKey.CHANNEL
        // uses in the same preferences.
        prefs.edit().putString("channel", channel).commit();
    }

    /**
     * Shows the message to the user; call it on the main thread.
     */
    public static void reportError(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void copyFile(Context context, File source, File target) throws IOException {
        // Opening the target creates or truncates it; the try closes both streams even when
        // copying fails partway, leaving a partial target.
        try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        }
    }
}
