package app.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fields of a JSON object from the server; getInt throws when a field is missing or not a
 * number, getParams gives null when a field is not an object.
 */
public class Params {
    public final Map<String, Object> values = new HashMap<>();

    public Params(JSONObject json) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt keeps nested objects as JSONObject for getParams.
            values.put(key, json.opt(key));
        }
    }

    public int getInt(String key) {
        // A missing key becomes "null", which parseInt rejects. A value like 3.5 fails too.
        return Integer.parseInt(String.valueOf(values.get(key)));
    }

    public String getString(String key) {
        Object value = values.get(key);
        // JSON null gives Java null, not the text "null".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public Params getParams(String key) {
        Object value = values.get(key);
        return value instanceof JSONObject ? new Params((JSONObject) value) : null;
    }
}
