package app.model;

import app.update.ssl.AppUtils;

/**
 * Config values kept in the app's preferences under their own names; a value never set is empty.
 */
public enum ConfigKey {
    CHANNEL, BIND, TOKEN, UID, VIP, SHARE_UID, APP_KEY, FIRST_INSTALL;

    public String getValue() {
        // The key is the constant's name, so renaming a constant loses its stored value.
        return AppUtils.prefs.getString(name(), "");
    }

    public void setValue(String value) {
        // commit blocks until written.
        AppUtils.prefs.edit().putString(name(), value).commit();
    }
}
