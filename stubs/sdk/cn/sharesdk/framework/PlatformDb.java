// Stand-in for ShareSDK: what a platform knows of its signed-in user.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    /**
     * Values live only in this map and are lost with the object, whereas ShareSDK's PlatformDb
     * keeps each platform's values in the app's shared preferences.
     */
    private final HashMap<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    HashMap<String, Object> toMap() {
        return new HashMap<String, Object>(values);
    }
}
