/*
 * Shows one of five lists in a single RecyclerView, chosen by the "keyToReadList" intent extra:
 * accounts the signed-in user reads, the user's readers, the user's posts, another profile's
 * posts, or accounts the user has blocked. onCreate runs init to bind the views and Firebase
 * Realtime Database references, then calls exactly one display method. That method registers a
 * value listener on a prefix query through the shared ValueListeners holder. Each listener
 * rebuilds its list and adapter on every update and writes a count line under the title, and
 * onDestroy removes the listeners.
 */
package com.melvavik.project.blogitpro.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Adapter.BlockedUserAdapter;
import com.melvavik.project.blogitpro.Adapter.PostAdapter;
import com.melvavik.project.blogitpro.Adapter.ReadAdapter;
import com.melvavik.project.blogitpro.Adapter.ReaderAdapter;
import com.melvavik.project.blogitpro.Model.BlockedUserModel;
import com.melvavik.project.blogitpro.Model.PostModel;
import com.melvavik.project.blogitpro.Model.ReadModel;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.StatusBarSettings;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class MyReadsActivity extends AppCompatActivity {

    private TextView titleText, numberOfReadings;
    private RecyclerView readsRecyclerView;
    private ReadAdapter readsAdapter;
    private ReaderAdapter readersAdapter;
    private PostAdapter postAdapter;
    private BlockedUserAdapter blockAdapter;
    /**
     * Backs both the readings and the readers adapters; only one mode runs per screen, so the two
     * never use it at the same time.
     */
    private ArrayList<ReadModel> readsList;
    private ArrayList<PostModel> postList;
    private ArrayList<BlockedUserModel> blocksList;
    private final Context context = this;
    private String name;
    /**
     * Holds the latest child count from whichever listener is active; each update overwrites it
     * rather than adding to it.
     */
    private int countReadings = 0;
    /**
     * othersUserId is set only in the "othersBlogs" case, and only displayOthersBlogs reads it.
     */
    private String keyToReadList, othersUserId;

    private FirebaseAuth mAuth;
    private String currentUserId;
    private DatabaseReference usersRef, readsRef, postRef, blockRef;
    /**
     * Every query listener is registered through this holder so that onDestroy can remove all of
     * them in one call.
     */
    private final ValueListeners listeners = new ValueListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reads);

        // The value must match one of the five case labels below; any other value leaves the title
        // and list empty, and a null value makes the String switch throw NullPointerException.
        keyToReadList = getIntent().getStringExtra("keyToReadList");

        // Must run before the switch, because the display methods use the references,
        // currentUserId and views that init assigns.
        init();

        // The lists are created before any listener is registered, so the first onDataChange
        // always finds them ready to clear and fill.
        readsList = new ArrayList<>();
        postList = new ArrayList<>();
        blocksList = new ArrayList<>();

        switch (keyToReadList) {
            case "myReadings":
                titleText.setText("Your Readings");
                displayAllReadings();
                break;
            case "myReaders":
                titleText.setText("Your Readers");
                displayAllReaders();
                break;
            case "myBlogs":
                titleText.setText("Your Blogs");
                displayAllBlogs();
                break;
            case "othersBlogs":
                // Only this mode needs another user's id for the query and a display name for the
                // count text, so these extras are read only here.
                othersUserId = getIntent().getStringExtra("profileUserIdKey");
                name = getIntent().getStringExtra("profileUserName");
                titleText.setText("All Blogs");
                displayOthersBlogs();
                break;
            case "myBlockedAccounts":
                titleText.setText("Blocked Accounts");
                displayAllBlockedUsers();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }

    private void init() {

        StatusBarSettings.preparation(MyReadsActivity.this);

        findViewById(R.id.icon_back).setOnClickListener(view -> onBackPressed());

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user: getCurrentUser() returns null otherwise, and the getUid call
        // would then throw.
        currentUserId = mAuth.getCurrentUser().getUid();

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        readsRef = FirebaseDatabase.getInstance().getReference().child("Reads");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        blockRef = FirebaseDatabase.getInstance().getReference().child("Blocks");

        titleText = findViewById(R.id.title_text);

        readsRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Fixed size lets the RecyclerView skip a full relayout of itself when the adapter's item
        // count changes.
        readsRecyclerView.setHasFixedSize(true);
        readsRecyclerView.setLayoutManager(linearLayoutManager);

        numberOfReadings = findViewById(R.id.number_of_items);
    }

    private void displayAllReadings() {
        Query query = readsRef.orderByChild("currentUid")
                .startAt(currentUserId)
                .endAt(currentUserId + "\uf8ff");

        // The listener stays attached until this screen is destroyed, so onDataChange runs again
        // on every change under the query. Clearing the list first keeps entries from being
        // duplicated, and taking the adapter off drops rows that are gone.
        listeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                readsList.clear();
                readsRecyclerView.setAdapter(null);
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // If getValue yields null or the model's readUid is null, the
                    // NullPointerException is caught in the catch below and printed, and only that
                    // row is skipped.
                    final ReadModel eachFollow = ds.getValue(ReadModel.class);
                    try {
                        if (!eachFollow.getReadUid().equals(currentUserId)) {
                            readsList.add(eachFollow);
                            // The adapter is rebuilt after each added row, so the last one holds
                            // every accepted row; if no row passes the filter, the null adapter
                            // set above stays and the list shows nothing.
                            readsAdapter = new ReadAdapter(context, readsList);
                            readsRecyclerView.setAdapter(readsAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The count covers every child, including rows the loop skipped, minus one. For
                // example, 1 child gives blank text, 2 give "1 person" and 5 give "4 people". An
                // empty snapshot leaves the previous text in place.
                if (snapshot.exists()) {
                    countReadings = (int) snapshot.getChildrenCount();
                    if (countReadings == 1) {
                        numberOfReadings.setText("");
                    } else if (countReadings == 2) {
                        numberOfReadings.setText("You're a reader of " + (countReadings - 1) + " person");
                    } else {
                        numberOfReadings.setText("You're a reader of " + (countReadings - 1) + " people");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void displayAllReaders() {
        Query query = readsRef.orderByChild("readUid")
                .startAt(currentUserId)
                .endAt(currentUserId + "\uf8ff");

        listeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                readsList.clear();
                readsRecyclerView.setAdapter(null);
                for (DataSnapshot ds : snapshot.getChildren()) {
                    final ReadModel eachFollow = ds.getValue(ReadModel.class);
                    try {
                        // Mirror of the readings filter: entries whose currentUid is the user's
                        // own id are left out of the readers list.
                        if (!eachFollow.getCurrentUid().equals(currentUserId)) {
                            readsList.add(eachFollow);
                            readersAdapter = new ReaderAdapter(context, readsList);
                            readsRecyclerView.setAdapter(readersAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (snapshot.exists()) {
                    // Uses the same minus-one rule as the readings count.
                    countReadings = (int) snapshot.getChildrenCount();
                    if (countReadings == 1) {
                        numberOfReadings.setText("");
                    } else if (countReadings == 2) {
                        // For example, 3 children in the snapshot produce "You have 2 readers".
                        numberOfReadings.setText("You have " + (countReadings - 1) + " reader");
                    } else {
                        numberOfReadings.setText("You have " + (countReadings - 1) + " readers");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void displayAllBlogs() {
        // Same prefix query as above, here on the post owner's id, so it lists the signed-in
        // user's posts.
        Query query = postRef.orderByChild("postUserId")
                .startAt(currentUserId)
                .endAt(currentUserId + "\uf8ff");

        listeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                postList.clear();
                readsRecyclerView.setAdapter(null);
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // No filter applies here, so every child is added, including a null value if
                    // the data does not map to PostModel.
                    final PostModel postPojo = ds.getValue(PostModel.class);
                    postList.add(postPojo);
                    postAdapter = new PostAdapter(context, postList);
                    readsRecyclerView.setAdapter(postAdapter);
                }

                if (snapshot.exists()) {
                    // Unlike the reads modes, the count is used as is. For example, 1 child gives
                    // "You've posted 1 blog" and 4 give "4 blogs".
                    countReadings = (int) snapshot.getChildrenCount();
                    if (countReadings == 0) {
                        numberOfReadings.setText("");
                    } else if (countReadings == 1) {
                        numberOfReadings.setText("You've posted " + countReadings + " blog");
                    } else {
                        numberOfReadings.setText("You've posted " + countReadings + " blogs");
                    }
                } else {
                    // Clearing the text here means that a drop to zero posts does not leave an old
                    // count showing.
                    numberOfReadings.setText("");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                showToast(error.getMessage());
            }
        });
    }

    private void displayOthersBlogs() {
        // Uses the profile id taken from the intent in onCreate instead of the signed-in user's
        // id.
        Query query = postRef.orderByChild("postUserId")
                .startAt(othersUserId)
                .endAt(othersUserId + "\uf8ff");

        listeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                postList.clear();
                readsRecyclerView.setAdapter(null);
                for (DataSnapshot ds : snapshot.getChildren()) {
                    final PostModel postPojo = ds.getValue(PostModel.class);
                    postList.add(postPojo);
                    postAdapter = new PostAdapter(context, postList);
                    readsRecyclerView.setAdapter(postAdapter);
                }

                if (snapshot.exists()) {
                    countReadings = (int) snapshot.getChildrenCount();
                    if (countReadings == 0) {
                        numberOfReadings.setText("");
                    } else if (countReadings == 1) {
                        // name comes from the "profileUserName" extra, so the text reads as, for
                        // example, "<name> has posted 1 blog".
                        numberOfReadings.setText(name + " has posted " + countReadings + " blog");
                    } else {
                        numberOfReadings.setText(name + " has posted " + countReadings + " blogs");
                    }
                } else {
                    numberOfReadings.setText("");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                showToast(error.getMessage());
            }
        });
    }

    private void displayAllBlockedUsers() {
        // Blocks are matched on the blocking user's id, so only entries created by the signed-in
        // user appear.
        Query query = blockRef.orderByChild("currentUid")
                .startAt(currentUserId)
                .endAt(currentUserId + "\uf8ff");

        listeners.add(query, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                blocksList.clear();
                readsRecyclerView.setAdapter(null);
                for (DataSnapshot ds : snapshot.getChildren()) {
                    final BlockedUserModel blockedUserPojo = ds.getValue(BlockedUserModel.class);
                    // Every blocked entry is listed; there is no self-filter here, unlike the
                    // readings and readers modes.
                    blocksList.add(blockedUserPojo);
                    blockAdapter = new BlockedUserAdapter(context, blocksList);
                    readsRecyclerView.setAdapter(blockAdapter);
                }

                if (snapshot.exists()) {
                    // For example, 1 child gives "You've blocked 1 person" and 3 give "3 people";
                    // an empty snapshot clears the text in the else branch.
                    countReadings = (int) snapshot.getChildrenCount();
                    if (countReadings == 0) {
                        numberOfReadings.setText("");
                    } else if (countReadings == 1) {
                        numberOfReadings.setText("You've blocked " + countReadings + " person");
                    } else {
                        numberOfReadings.setText("You've blocked " + countReadings + " people");
                    }
                } else {
                    numberOfReadings.setText("");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared by the two blog listeners' onCancelled handlers; the other listeners build the same
     * short toast inline.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
