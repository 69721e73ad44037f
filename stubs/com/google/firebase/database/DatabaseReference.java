/* Stand-in for Firebase Realtime Database, which no registry here serves: a small working replacement that reads its data from the JSON file named by the system property firebase.database.file (none means an empty database). */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * The root of the database.
 */
public class DatabaseReference {
    private static final Set<ValueEventListener> listeners = new HashSet<>();

    public DatabaseReference getRoot() {
        return this;
    }

    /**
     * Hands the listener the root snapshot on the main looper, or onCancelled when the file can't
     * be read.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!listeners.contains(listener)) return;
            String file = System.getProperty("firebase.database.file");
            JSONObject root;
            try {
                root = file == null ? new JSONObject()
                        : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError());
                return;
            }
            listener.onDataChange(new DataSnapshot(root));
        });
        return listener;
    }

    /**
     * A removed listener hears nothing more.
     */
    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
