/* Stand-in for Firebase Realtime Database, which no registry here serves: a small working replacement that reads its data from the JSON file named by the system property firebase.database.file (none means an empty database). */
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One node of the tree; value is null for a missing node.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return new DataSnapshot(node);
    }

    /**
     * Fills the class's public fields of the node's key names (strings, ints, booleans).
     */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject))
            return null;
        JSONObject node = (JSONObject) value;
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                String name = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || !node.has(name)) continue;
                if (field.getType() == String.class) field.set(object, node.getString(name));
                else if (field.getType() == int.class) field.setInt(object, node.getInt(name));
                else if (field.getType() == boolean.class) field.setBoolean(object, node.getBoolean(name));
            }
            return object;
        } catch (Exception e) {
            throw new RuntimeException("Can't convert the node to " + valueType.getName(), e);
        }
    }
}
