/*
 * Reads and writes small typed values in named SharedPreferences files, and copies the server's
 * config JSON into AppConfig's static fields. Every getter and setter opens the group's
 * preferences through the app context, so callers pass only a group name and a key. Missing keys
 * read as an empty string, false or zero.
 */
package apps.qinqinxiong.com.qqxopera.config;

import android.content.Context;
import android.content.SharedPreferences;

import apps.qinqinxiong.com.qqxopera.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent settings: each group is one SharedPreferences file of the app. parseConfig applies
 * the server's config JSON to AppConfig.
 */
public class ConfigManager {

    private static ConfigManager instance;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * MODE_PRIVATE keeps each group file readable by this app only.
     */
    private SharedPreferences prefs(String group) {
        return App.getInstance().getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public String getString(String group, String key) {
        return prefs(group).getString(key, "");
    }

    public boolean getBoolean(String group, String key) {
        return prefs(group).getBoolean(key, false);
    }

    public long getLong(String group, String key) {
        return prefs(group).getLong(key, 0);
    }

    public int getInt(String group, String key) {
        return prefs(group).getInt(key, 0);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after a save already sees the new value.
     */
    public void saveString(String group, String key, String value) {
        prefs(group).edit().putString(key, value).apply();
    }

    public void saveBoolean(String group, String key, boolean value) {
        prefs(group).edit().putBoolean(key, value).apply();
    }

    public void saveLong(String group, String key, long value) {
        prefs(group).edit().putLong(key, value).apply();
    }

    public void saveInt(String group, String key, int value) {
        prefs(group).edit().putInt(key, value).apply();
    }

    /**
     * Reads a JSON object with one key per AppConfig switch. A missing key keeps the field's
     * value; text that is not a JSON object changes nothing.
     */
    public void parseConfig(String str_json) {
        try {
            JSONObject json = new JSONObject(str_json);
            AppConfig.adEnable = json.optBoolean("adEnable", AppConfig.adEnable);
            AppConfig.splashEnabled = json.optBoolean("splashEnabled", AppConfig.splashEnabled);
            AppConfig.insertEnabled = json.optBoolean("insertEnabled", AppConfig.insertEnabled);
            // Three fields are filled from keys with other names: adDelayMinutes from skipSeconds,
            // backgroundAdSeconds from backgroundColor and bannerEnabled from autoNext. A server
            // config must use those keys to set these fields.
            AppConfig.adDelayMinutes = json.optInt("skipSeconds", AppConfig.adDelayMinutes);
            AppConfig.backgroundAdSeconds = json.optInt("backgroundColor", AppConfig.backgroundAdSeconds);
            AppConfig.bannerEnabled = json.optBoolean("autoNext", AppConfig.bannerEnabled);
            AppConfig.ykSecret = json.optString("ykSecret", AppConfig.ykSecret);
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so a failure happens before any
            // field is assigned.
            e.printStackTrace();
        }
    }
}
