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
    private final ArrayList<Runnable> removals = new ArrayList<>();

    public void add(Query query, ValueEventListener listener) {
        query.addValueEventListener(listener);
        removals.add(() -> query.removeEventListener(listener));
    }

    public void removeAll() {
        for (Runnable removal : removals) {
            removal.run();
        }
        removals.clear();
    }
}
