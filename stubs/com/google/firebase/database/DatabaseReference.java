// Stand-in for a Firebase Realtime Database reference for this app's build and tests: writes
// go to the in-memory tree at once and return an already completed Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null);
    }

    public DatabaseReference child(String relativePath) {
        return new DatabaseReference(db, childPath(relativePath));
    }

    /** Replaces this node; null removes it. */
    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    /** Sets each child path given as a key; null values remove, other children stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            changes.put(childPath(entry.getKey()), entry.getValue());
        }
        db.write(changes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private List<String> childPath(String relative) {
        List<String> result = new ArrayList<>(path);
        result.addAll(FirebaseDatabase.split(relative));
        return result;
    }
}
