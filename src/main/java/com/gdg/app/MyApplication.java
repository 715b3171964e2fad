package com.gdg.app;

import android.app.Application;

import app.InstallSdk;
import app.download.HttpUtil;
import app.model.ConfigKey;
import app.net.ApiHosts;
import app.update.ssl.AppUtils;

/**
 * Keeps the player settings, opens the preferences, points the clients at their servers and
 * starts the attribution client.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    public String playerInit;
    public String pp;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The advertising id that a phone maker's id service would supply; no such service is on this
     * machine, so it stays empty.
     */
    public static String getOaid() {
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come before ConfigKey.setValue, which writes through these prefs.
        AppUtils.prefs = getSharedPreferences("config", MODE_PRIVATE);
        // System properties override the local defaults. The value must end in "/", since get
        // appends the method directly.
        HttpUtil.baseUrl = System.getProperty("app.server", "http://127.0.0.1:8080/");
        ApiHosts.secondaryHost = System.getProperty("install.host", "127.0.0.1:8443");
        ConfigKey.APP_KEY.setValue(getString(R.string.app_key));
        // Last, so the client starts with the preferences and hosts already set.
        InstallSdk.init(this, getString(R.string.install_app_key));
    }
}
