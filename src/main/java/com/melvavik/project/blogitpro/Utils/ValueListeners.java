package com.melvavik.project.blogitpro.Utils;

import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The value listeners that one screen or list row keeps attached. removeAll() takes them off when
 * the screen is destroyed or the row is recycled, so none keeps writing into views that are gone
 * or that now show another item.
 */
public class ValueListeners {
    private final ArrayList<Query> queries = new ArrayList<>();
    private final ArrayList<ValueEventListener> listeners = new ArrayList<>();

    public void add(Query query, ValueEventListener listener) {
        queries.add(query);
        listeners.add(query.addValueEventListener(listener));
    }

    public void removeAll() {
        for (int i = 0; i < queries.size(); i++) {
            queries.get(i).removeEventListener(listeners.get(i));
        }
        queries.clear();
        listeners.clear();
    }
}
