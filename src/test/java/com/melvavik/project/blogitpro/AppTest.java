/*
 * Base for the screen tests: each test starts from an emptied database with ME signed in, writes
 * records through small helpers and starts an activity. It then clicks, reads texts and follows
 * the intents the app starts. Every helper that sets app work going calls idle() afterwards, so
 * database callbacks and posted main-thread work have run before the next assertion.
 */
package com.melvavik.project.blogitpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs screens as Android would, on an empty database stand-in with user ME signed in. Robolectric
 * plays only Android's part: starting what was started and running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ME = "u1";

    protected final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

    @Before
    public void signInOnEmptyDatabase() {
        // Runs before every test, so records written by one test are gone in the next.
        FirebaseDatabase.reset();
        System.setProperty("firebase.auth.uid", ME);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Writes a record made of key, value pairs at path. */
    protected void put(String path, String... keyValues) {
        Map<String, Object> record = new HashMap<>();
        // Reads keyValues as key, value pairs; an odd count makes the last key read past the end
        // and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            record.put(keyValues[i], keyValues[i + 1]);
        }
        // setValue replaces everything at path, so a second put for the same path drops keys the
        // new pairs leave out.
        db.child(path).setValue(record);
    }

    protected void user(String uid, String username) {
        // fullname is derived as username plus " Full", so username "ab" gives "ab Full"; the
        // image is an empty string.
        put("Users/" + uid, "uid", uid, "username", username, "fullname", username + " Full", "profileImage", "");
    }

    protected void post(String postId, String uid, String title) {
        put("Posts/" + postId, "postId", postId, "postUserId", uid, "postTitle", title,
                "postBlogContent", "About " + title, "postImage", "", "postTags", "tag",
                "postDate", "Mon, 1 Jan 2024", "postTime", "10:00 AM");
    }

    /** currentUid blocks blockedUid, as OthersProfileActivity's Block writes it. */
    protected void block(String blockedUid, String currentUid) {
        // The id is the two uids joined with no separator, blocked first: block("u3", "u1") writes
        // Blocks/u3u1.
        String blockId = blockedUid + currentUid;
        put("Blocks/" + blockId, "blockedUid", blockedUid, "currentUid", currentUid, "blockId", blockId);
        // Written after put, because put replaces the whole record and would wipe this child if it
        // came first. The record ends with a key named by the blocker's uid, set to true.
        db.child("Blocks/" + blockId + "/" + currentUid).setValue(true);
    }

    protected DataSnapshot read(String path) {
        // A one-slot array, because the anonymous listener cannot assign a local variable; it
        // stays null if the read is cancelled or never answers.
        DataSnapshot[] result = new DataSnapshot[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Running the looper delivers the listener's callback, so result[0] is set before
        // returning.
        idle();
        return result[0];
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    protected static Intent extras(String... keyValues) {
        Intent intent = new Intent();
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        return intent;
    }

    /** The activity that from started last, as Android starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Each call takes the next started intent off the shadow's queue, so two follows from one
        // activity see two starts in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return start(cls, started);
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays the list out and returns the row at position. */
    protected static View row(RecyclerView list, int position) {
        // The 4000-pixel limit gives room for the rows the tests use. A position that was not laid
        // out has no view holder, and the call below then throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A new row bound to position from and then to position to, as a list reuses its rows. */
    @SuppressWarnings("unchecked")
    protected static View rebound(RecyclerView list, int from, int to) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(from));
        adapter.bindViewHolder(holder, from);
        // Idling after the first bind lets its listeners answer, so the second bind shows whether
        // they still write into the reused row.
        idle();
        adapter.bindViewHolder(holder, to);
        idle();
        return holder.itemView;
    }

    protected static int count(RecyclerView list) {
        // A list that never received an adapter counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
