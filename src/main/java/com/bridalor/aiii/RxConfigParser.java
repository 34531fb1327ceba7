/*
 * Writes a fetched config into SharedPreferences, one private file per top-level key, named
 * app.rxconfig plus a dot and the key. parse walks the top-level keys, and each section is cleared
 * and then refilled by flattening its nested objects into underscore-joined keys. Values are
 * stored with the matching typed put, arrays become string sets, and other JSON types are dropped.
 * Errors on single entries are printed and skipped, so the rest of the section is still written.
 */
package com.bridalor.aiii;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Save response and parse it into SharePreferences - database
 */
final class RxConfigParser {
    private Context context;

    RxConfigParser(Context context) {
        this.context = context;
    }

    /**
     * Non-string entries are skipped, so [1, "a"] becomes {"a"}. A null array gives an empty set.
     */
    private Set<String> toStringSet(JSONArray array) {
        if (array == null) {
            return Collections.emptySet();
        }

        Set<String> strings = new HashSet<>();

        for (int i = 0; i < array.length(); i++) {
            try {
                Object entry = array.get(i);

                if (entry instanceof String) {
                    strings.add((String) entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strings;
    }

    /**
     * The file is cleared and applied before parsing, so keys missing from the new response do not
     * survive. If the section is not a JSON object, the null passed to parseObject throws, and the
     * section is left empty.
     */
    private void parseSection(JSONObject root, String name) {
        JSONObject section = root.optJSONObject(name);
        SharedPreferences prefs = context.getSharedPreferences("app.rxconfig." + name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().clear();

        editor.apply();

        try {
            parseObject(section, null, editor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            editor.apply();
        }
    }

    private void parseObject(JSONObject input, String name, SharedPreferences.Editor editor) {
        Iterator<String> keys = input.keys();

        while (keys.hasNext()) {
            try {
                String key = keys.next();
                Object value = input.get(key);

                // Nested keys are joined with underscores. For example, {"ads":{"on":true}} in
                // node0 becomes the boolean ads_on in app.rxconfig.node0.
                String myName = TextUtils.isEmpty(name) ? "" + key : (name + "_" + key);

                putValue(input, myName, value, editor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check value & put it to Editor
     *
     * @param holder JSONObject holder of myName & myValue
     * @param myName Field name to add into SharePreferences
     * @param myValue Java Object mapping with JSONObject
     * @param editor Editor to put
     */
    private void putValue(JSONObject holder, String myName, Object myValue, SharedPreferences.Editor editor) {
        if (holder == null) {
            return;
        }

        if (myValue instanceof JSONObject) {
            JSONObject value = (JSONObject) myValue;
            try {
                parseObject(value, myName, editor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (myValue instanceof Integer) {
            editor.putInt(myName, (int) myValue);
        } else if (myValue instanceof String) {
            editor.putString(myName, (String) myValue);
        } else if (myValue instanceof Boolean) {
            editor.putBoolean(myName, (boolean) myValue);
        } else if (myValue instanceof Long) {
            editor.putLong(myName, (long) myValue);
        } else if (myValue instanceof Float || myValue instanceof Double) {
            try {
                editor.putFloat(myName, (float) myValue);
            } catch (Exception e) {
                e.printStackTrace();
                editor.putFloat(myName, ((Double) myValue).floatValue());
            }
        } else if (myValue instanceof JSONArray) {
            // Arrays are kept only as unordered string sets, and nested objects inside arrays are
            // dropped.
            editor.putStringSet(myName, toStringSet((JSONArray) myValue));
        }
    }

    /**
     * Parse & persist data to SP DB
     *
     * @param data
     */
    void parse(JSONObject data) {
        // Sections are handled one by one, so an error in one section does not stop the later
        // ones.
        if (data == null) {
            Log.e("RxConfigParser", "Json data is null");
            return;
        }

        try {
            Iterator<String> it = data.keys();

            while (it.hasNext()) {
                parseSection(data, it.next());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
