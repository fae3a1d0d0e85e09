/*
 * Wraps one private preferences file, where strings and ints are stored directly and the user and
 * filter objects are written with Java serialization, Base64-encoded and stored as strings.
 * getInstance returns null until init has run, and every write goes through apply, so it is not on
 * disk when the call returns.
 */
package com.zalmeza.meetandeat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zalmeza.meetandeat.model.FilterBeanForPreference;
import com.zalmeza.meetandeat.model.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's stored values: plain keys, the signed-in user under "user_object" and the home
 * filter under "person_filter". MeetAndEatApp runs init once with the application context.
 */
public class SharedPrefsHelper {
    /**
     * Replaced on every init call; a second init makes a new wrapper over the same file.
     */
    private static SharedPrefsHelper instance;
    private final SharedPreferences prefs;

    private SharedPrefsHelper(Context context) {
        prefs = context.getSharedPreferences("meet_and_eat", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SharedPrefsHelper(context);
    }

    public static SharedPrefsHelper getInstance() {
        return instance;
    }

    public void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String get(String key) {
        return get(key, null);
    }

    /**
     * Reads through getAll rather than getString, so an int stored by save(key, int) comes back as
     * its text, for example 5 as "5", instead of failing on the type.
     */
    public String get(String key, String defaultValue) {
        Object value = prefs.getAll().get(key);
        return value == null ? defaultValue : value.toString();
    }

    public boolean has(String key) {
        return prefs.contains(key);
    }

    public void saveUser(UserBean user) {
        saveObject("user_object", user);
    }

    public UserBean getUser() {
        return (UserBean) getObject("user_object");
    }

    public void saveFilter(FilterBeanForPreference filter) {
        saveObject("person_filter", filter);
    }

    public FilterBeanForPreference getFilter() {
        return (FilterBeanForPreference) getObject("person_filter");
    }

    /**
     * Removes every key, the stored user and filter included, so getUser and getFilter then return
     * null.
     */
    public void clearAllData() {
        prefs.edit().clear().apply();
    }

    /**
     * NO_WRAP keeps the encoded text on one line. If serialization fails, the error is printed and
     * nothing is written, so the old value stays in place.
     */
    private void saveObject(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            save(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives null both for a missing key and for text that cannot be decoded or read back as an
     * object, so callers cannot tell those cases apart.
     */
    private Object getObject(String key) {
        String stored = get(key);
        if (stored == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP))).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
