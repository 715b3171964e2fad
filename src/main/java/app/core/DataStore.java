/*
 * Keeps the install data as one string under "record" in the private "install_data" preferences;
 * load gives null until save has run once.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.DataRecord;

/**
 * The install data record, kept in the app's preferences.
 */
public class DataStore {
    public final SharedPreferences prefs;

    public DataStore(Context context) {
        prefs = context.getSharedPreferences("install_data", Context.MODE_PRIVATE);
    }

    public DataRecord load() {
        String data = prefs.getString("record", null);
        return data == null ? null : new DataRecord(data);
    }

    public void save(DataRecord record) {
        // commit writes synchronously, so a load right after sees this record.
        prefs.edit().putString("record", record.data).commit();
    }
}
