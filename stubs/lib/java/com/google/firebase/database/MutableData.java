// Stand-in for com.google.firebase.database.MutableData (Firebase Realtime Database is not served):
// the value a transaction reads and sets.
package com.google.firebase.database;

public class MutableData {
    private final String key;
    private Object value;

    MutableData(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return MemoryTree.convert(value, valueType);
    }

    public void setValue(Object value) {
        this.value = MemoryTree.normalize(value);
    }

    Object value() {
        return value;
    }
}
