/*
 * Runs the app's start-up exchange with its backend and restores locally saved state. checkAppMap
 * asks the "app_map" endpoint for a domain and stores it on the application singleton as
 * playerInit. fetchInitData then reads playerInit as the host for its "app_doinit" POST. That POST
 * sends a device id and signed device details, and the response is copied into ConfigKey values,
 * shared preferences and a token file. loadChannelFromApk reads that token file back into
 * ConfigKey and takes the channel from a marker entry in the installed APK's META-INF.
 */
package app.init;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.download.HttpUtil;
import app.download.listener.ResponseCallback;
import app.download.listener.ResultCallback;
import app.model.ConfigKey;
import app.model.ImageLink;
import app.model.Notice;
import app.model.Params;
import app.model.UpdateInfo;
import app.update.ssl.AppUtils;

import com.gdg.app.MyApplication;

import okhttp3.FormBody;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields of its own; results leave through the ResultCallback each method takes and
 * through the shared ConfigKey values, preferences and files.
 */
public class AppInitializer implements InitSource {


    /**
     * Sends the encoded domain to "app_map". The callback receives true only when the response
     * status is 1, and in that case PLAYER_INIT and PP are stored on the application singleton
     * before the callback runs. Transport failures pass their message through unchanged.
     */
    public void checkAppMap(final String domain, final ResultCallback<Boolean> callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(int code, Params params) {
                if (1 == params.getInt("status")) {
                    Params data = params.getParams("data");
                    MyApplication.getInstance().playerInit = data.getString("PLAYER_INIT");
                    MyApplication.getInstance().pp = data.getString("PP");
                }
                callback.onSuccess(1 == params.getInt("status"));
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(msg);
            }
        };
        HttpUtil.get("app_map", -1, AppUtils.encode(domain), responseCallback);
    }


    /**
     * Builds the whole request on the caller's thread, including the device-id file read and
     * write, then POSTs it. The response is handled in cb, which either fills an UpdateInfo or
     * reports a failure message.
     */
    public  void  fetchInitData(Context context, final ResultCallback<UpdateInfo> callback) {
        ResponseCallback cb = new ResponseCallback() {

            @Override
            public void onSuccess(int code, Params params) {
                if (1 == params.getInt("status")) {
                    Params data = params.getParams("data");
                    // A status of 1 with a missing or empty data object still counts as a failure:
                    // a fixed message is reported and no state is changed.
                    if (data == null || data.values.size() == 0)
                    {
                        callback.onFailure("初始化数据为空");

                        return;
                    }
                    UpdateInfo info = new UpdateInfo();
                    info.fileName = data.getString("pp_name");
                    // Channel, bind flag, token, uid and VIP flag overwrite the ConfigKey values
                    // before the update fields are parsed. Ints are stored as decimal text, so a
                    // bind_account of 1 becomes "1".
                    ConfigKey.CHANNEL.setValue( data.getString("channel"));

                    int bind = data.getInt("bind_account");
                    ConfigKey.BIND.setValue(bind + "");

                    String token = data.getString("token");
                    String uid = data.getString("uid");
                    ConfigKey.TOKEN.setValue( token);
                    ConfigKey.UID.setValue(uid );

                    int vip = data.getInt("is_vip");
                    ConfigKey.VIP.setValue( vip + "");
                    // The token file is written only when both token and uid are non-empty. Its
                    // isFirstInstall of 0 is read back into ConfigKey.FIRST_INSTALL by
                    // loadChannelFromApk, and later requests send it as is_first_boot. Write
                    // errors are only printed and do not stop the callback.
                    if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(uid))) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("token", token);
                            json.put("uid", uid);
                            json.put("isFirstInstall", 0);
                            String text = json.toString();
                            File tokenFile = AppUtils.getTokenFile(context);
                            FileOutputStream fos;
                            try {
                                fos = new FileOutputStream(tokenFile);
                                OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                                writer.write(text);
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String channel = data.getString("channel");
                    // commit() writes synchronously, so the channel is stored before the callback
                    // runs.
                    AppUtils.prefs.edit().putString("channel", channel).commit();
                    String updateUrl = data.getString("update_url");
                    // An update is offered whenever update_url is non-empty; the other update
                    // fields are copied as they arrive.
                    info.hasUpdate = !TextUtils.isEmpty(updateUrl);
                    info.updateUrl = updateUrl;
                    info.updateContent = data.getString("update_prompt");
                    info.newPackageName = data.getString("update_apk");
                    boolean mandatory;
                    // A missing or non-numeric update_mandatory is treated as not mandatory
                    // instead of failing the whole response.
                    try {
                        mandatory = data.getInt("update_mandatory") == 1;
                    } catch (Exception e) {
                        mandatory = false;
                    }
                    info.mandatoryUpdate = mandatory;
                    Params notice = data.getParams("notice");
                    // notice and advert_start are optional objects; when one is absent, its
                    // has-flag and bean are left untouched by this method.
                    if (notice != null) {
                        Notice n = new Notice();
                        info.hasNotice = true;
                        n.title = notice.getString("title");
                        n.content = notice.getString("content");
                        info.noticeBean = n;
                    }
                    Params advertStart = data.getParams("advert_start");
                    if (advertStart != null) {
                        ImageLink link = new ImageLink();
                        link.imageUrl = advertStart.getString("img");
                        link.link = advertStart.getString("url");
                        info.hasAdv = true;
                        info.advBean = link;
                        info.adCountdown = advertStart.getInt("showtime");
                    }
                    callback.onSuccess(info);
                } else {
                    // Any status other than 1 reports the server's msg text.
                    callback.onFailure(params.getString("msg"));
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(msg);
            }
        };

        // Read when the request is built, so it holds whatever the last successful checkAppMap
        // stored.
        String domain = MyApplication.getInstance().playerInit;
        String oaid = MyApplication.getOaid();
        File deviceIdFile = AppUtils.getDeviceIdFile(context);
        StringBuffer buffer = new StringBuffer();
        String deviceId = null;
        try {
            // Reads a previously saved id in full. A missing file throws FileNotFoundException,
            // which is an IOException, so deviceId stays null and a new id is generated below.
            FileInputStream input = new FileInputStream(deviceIdFile);
            InputStreamReader isr = new InputStreamReader(input, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(isr);
            int next;
            while ((next = reader.read()) > -1) {
                buffer.append((char) next);
            }
            reader.close();
            deviceId = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The new id is the MD5 of the Android ID followed by the MAC address with its colons
        // removed. Either part is skipped if it throws, and a dash-free random UUID is used when
        // neither adds anything.
        if (TextUtils.isEmpty(deviceId)) {
            StringBuffer idString = new StringBuffer();
            try {
                idString.append(AppUtils.getAndroidId(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                idString.append(AppUtils.getDeviceMac().replace(":", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (idString.length() <= 0) {
                idString.append(UUID.randomUUID().toString().replace("-", ""));
            }
            deviceId = idString.toString();
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] digest = md5.digest(deviceId.getBytes());
                StringBuffer sb = new StringBuffer();
                int b;
                // Hex-encodes the digest two digits per byte: -1 becomes 255 and prints "ff", and
                // 5 is padded to "05", which gives a 32-character id.
                for (int i = 0; i < digest.length; ++i) {
                    b = digest[i];
                    if (b < 0) b += 256;
                    if (b < 16) sb.append("0");
                    sb.append(Integer.toHexString(b));
                }
                deviceId = sb.toString().toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
                // If MD5 is unavailable, the id becomes empty and is written as empty. The next
                // launch reads it as empty and generates a new one.
                deviceId = "";
            }
            // After the UUID fallback idString always has content, so the file is written whenever
            // an id was generated here.
            if (idString.length() > 0) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(deviceIdFile);
                    OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                    writer.write(deviceId);
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        AppUtils.log("deviceID is " + deviceId);
        PackageManager manager = context.getPackageManager();
        int versionCode;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to version 1 when the app's own package info cannot be found.
            versionCode = 1;
        }
        // The "imei" preference is filled from Settings.Secure.ANDROID_ID the first time it is
        // empty, then reused.
        String imei = AppUtils.prefs.getString("imei", "");
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppUtils.prefs.edit().putString("imei", imei).commit();
        }
        String maker = Build.MANUFACTURER.replaceAll(" ", "");
        String modelString = Build.MODEL;
        // If the model is empty once ideographic spaces and plus signs are removed, a fixed
        // placeholder is sent. Otherwise ASCII spaces and plus signs are stripped, so "Pixel 4 +"
        // becomes "Pixel4".
        String model = TextUtils.isEmpty(modelString.replaceAll("\u3000", "").replaceAll("\\+", "")) ? "未知" : modelString.replaceAll(" ", "").replaceAll("\\+", "");
        String systemVersion = Build.VERSION.RELEASE;
        String androidId = AppUtils.getAndroidId(context);
        String channel = ConfigKey.CHANNEL.getValue();
        AppUtils.log("TestLog  channel is " + channel);

        // The signed text covers seven fields in this fixed order as name=value pairs joined by
        // "&", for example "channel=1&version=12&...&system_version=10". APP_KEY follows
        // system_version directly, with no separator. android_id, cus_device_id2, oaid and
        // is_first_boot are posted but not signed.
        StringBuilder signText = new StringBuilder();
        signText.append("channel=" + (TextUtils.isEmpty(channel) ? "1" : channel) + "&");
        signText.append("version=" + versionCode + "&");
        signText.append("machine_code=" + (TextUtils.isEmpty(imei) ? "" : imei) + "&");
        signText.append("invitation_uid=" + ConfigKey.SHARE_UID.getValue() + "&");
        signText.append("maker=" + maker + "&");
        signText.append("mobile_model=" + model + "&");
        signText.append("system_version=" + systemVersion);
        signText.append(ConfigKey.APP_KEY.getValue());
        String sign;
        try {
            sign = AppUtils.sign(signText.toString()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            sign = "";
        }

        FormBody.Builder paramsBuilder = new FormBody.Builder();
        // These values, including the "1" channel default, mirror the ones in signText; changing
        // one side without the other makes the sign cover different values from those posted.
        paramsBuilder.add("channel", TextUtils.isEmpty(channel) ? "1" : channel);
        paramsBuilder.add("version", versionCode + "");
        paramsBuilder.add("machine_code", TextUtils.isEmpty(imei) ? "" : imei);
        paramsBuilder.add("invitation_uid", ConfigKey.SHARE_UID.getValue());
        paramsBuilder.add("maker", maker + "");
        paramsBuilder.add("mobile_model", model + "");
        paramsBuilder.add("system_version", systemVersion + "");
        paramsBuilder.add("android_id", TextUtils.isEmpty(androidId) ? "" : androidId);
        paramsBuilder.add("cus_device_id2", deviceId);
        paramsBuilder.add("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
        paramsBuilder.add("is_first_boot", ConfigKey.FIRST_INSTALL.getValue());
        paramsBuilder.add("sign", sign);
        HttpUtil.post("app_doinit", -2, domain, paramsBuilder.build(), cb);
    }


    /**
     * 读取渠道信息
     */
    public void loadChannelFromApk(Context context, final ResultCallback<Boolean> callback) {
        // Restores the token, uid and isFirstInstall saved by fetchInitData. A missing file or
        // invalid JSON is only printed. If a key is missing, only the keys read before it are set.
        File tokenFile = AppUtils.getTokenFile(context);
        String tokenText = "";
        StringBuffer buffer = new StringBuffer();
        try {
            FileInputStream input = new FileInputStream(tokenFile);
            InputStreamReader isr = new InputStreamReader(input, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(isr);
            int next;
            while ((next = reader.read()) > -1) {
                buffer.append((char) next);
            }
            reader.close();
            tokenText = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(tokenText)) {
            try {
                JSONObject json = new JSONObject(tokenText);

                ConfigKey.TOKEN.setValue(json.getString("token"));

                ConfigKey.UID.setValue( json.getString("uid"));
                ConfigKey.FIRST_INSTALL.setValue( json.getInt("isFirstInstall") + "");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The installed APK is read as a zip until the first entry whose name starts with
        // META-INF/gpextension_.
        String sourceDir = context.getPackageResourcePath();
        boolean success;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceDir));
            ZipInputStream zis = new ZipInputStream(bis);
            String gpExtension = "";
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/gpextension_")) {
                    gpExtension = entryName;
                    break;
                }
            }
            zis.closeEntry();
            zis.close();

            // For META-INF/gpextension_abc-2, the file name is gpextension_abc-2, the text after
            // the last underscore is abc-2, and the part before the first dash, abc, becomes the
            // channel. With no matching entry the name is empty and success stays false.
            String fileName = "";
            String[] names = gpExtension.split("/");
            if (names != null) {
                fileName = names[names.length - 1];
            }
            success = false;
            if (!TextUtils.isEmpty(fileName)) {
                String[] channels = fileName.split("_");
                if (channels != null) {
                    String channel = channels[channels.length - 1];
                    if (!TextUtils.isEmpty(channel)) {
                        String[] parts = channel.split("-");
                        channel = parts[0];
                        ConfigKey.CHANNEL.setValue(channel);

                        AppUtils.saveChannel(channel);
                        success = true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Read errors also report true; false comes only from a readable APK with no usable
            // marker entry.
            success = true;
        }
        callback.onSuccess(success);
    }


}
