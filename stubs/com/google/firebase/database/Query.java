// Stand-in for a Firebase Realtime Database query for this app's build and tests: a path,
// optionally ordered by a child holding a String and bounded by String values.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final String orderKey;
    final String start;
    final String end;

    Query(FirebaseDatabase db, List<String> path, String orderKey, String start, String end) {
        this.db = db;
        this.path = path;
        this.orderKey = orderKey;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, start, end);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderKey, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderKey, start, value);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderKey, value, value);
    }

    /** Called once at once and again whenever the value changes, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false);
    }
}
