package com.bridalor.aiii;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Represent a config node/group of ancestor
 */
public final class RxConfigNode {

    /**
     * Stays null when the context was gone or the name was empty at construction. Accessors then
     * throw NullPointerException, except isEmpty, which reports true.
     */
    private SharedPreferences prefs;

    private WeakReference<Context> contextRef;

    /**
     * Init config node to represent a config group
     *
     * @param context
     * @param name : name of the node
     */
    public RxConfigNode(Context context, String name) {
        contextRef = new WeakReference<>(context);

        if (contextRef.get() != null && !TextUtils.isEmpty(name)) {
            // This is the file the parser writes for a top-level key, so node "x" reads what was
            // stored under key x.
            prefs = contextRef.get().getSharedPreferences("app.rxconfig." + name, Context.MODE_PRIVATE);
        }
    }

    public void clearAll() {
        // apply is asynchronous: reads in this process see the clear at once, and the disk is
        // updated later.
        prefs.edit().clear().apply();
    }

    /**
     * Dump json configs
     * @return
     */
    public String dump() {
        // Full content is returned only in debug mode or before initialize; otherwise the result
        // is an empty string.
        return RxConfigApp.get() == null || RxConfigApp.get().debuggable
                ? new Gson().toJson(prefs.getAll())
                : "";
    }

    /**
     * Get boolean
     *
     * @param key
     * @param defValue your own default value
     * @return the real value or a default value if it's not exists
     */
    public boolean getBool(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Get encrypted String value from the key node
     *
     * @param key any key included in this node
     * @return a decrypted string or empty string if the key is not exists
     */
    public String getEString(String key) {
        String output = "";
        // Every "E." occurrence is stripped before decrypting the rest with the app code.
        String input = prefs.getString(key, "");

        if (TextUtils.isEmpty(input)) {
            return output;
        }
        try {
            // The key comes from the initialized instance; before initialize, or on any decrypt
            // failure, the result is an empty string.
            byte[] bytesDecrypted = RxCipher.decryptBase64(input.replace("E.", "").trim(), RxConfigApp.get().getAppCode());
            output = new String(bytesDecrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Get float
     *
     * @param key
     * @param defValue your own default value
     * @return the real value or a default value if it's not exists
     */
    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    /**
     * Get int
     *
     * @param key
     * @param defValue your own default value
     * @return the real value or a default value if it's not exists
     */
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * Get long
     *
     * @param key
     * @param defValue your own default value
     * @return the real value or a default value if it's not exists
     */
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * Get String value from the key node
     *
     * @param key any key included in this node
     * @param defValue your own default value
     * @return the real value or a default value if it's not exists
     */
    public String getString(String key, String defValue) {
        // Nested keys are flattened with underscores: {"a":{"b":"x"}} in this node is read with
        // getString("a_b", ...).
        return prefs.getString(key, defValue);
    }

    /**
     * Get string set
     *
     * @param key
     * @param defValue your own default value
     * @return
     */
    public Set<String> getStringSet(String key, Set<String> defValue) {
        return prefs.getStringSet(key, defValue);
    }

    /**
     * Check whether this node exists or not
     * @return
     */
    public boolean isEmpty() {
        boolean isEmpty;

        try {
            // Any failure, including a node without preferences, counts as empty.
            isEmpty = prefs.getAll().isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            isEmpty = true;
        }

        return isEmpty;
    }
}
