// Stand-in for React Native's bridge, which can't run on a JVM: see README.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap {

    /**
     * Kept in a Java HashMap; React Native keeps these values in native code.
     */
    private final HashMap<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }
}
