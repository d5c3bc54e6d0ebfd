// Stand-in for Firebase's DataSnapshot.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the stored object unconverted, unlike Firebase's JSON-typed values.
     */
    public Object getValue() {
        return value;
    }
}
