/*
 * Profile screen for another user. onCreate reads the userId extra before init() and
 * displayUserInfo(), because the Users listener and the button handlers all use it. The listener
 * keeps the header in step with the user's record and fills the username field, which the read
 * toast and the all-blogs Intent read later. The read and block buttons each write one record,
 * keyed by the profile user's uid followed by the signed-in uid. onDestroy calls
 * listeners.removeAll() as the screen closes.
 */
package com.melvavik.project.blogitpro.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.StatusBarSettings;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

/**
 * Profile of the user given by the "userId" extra, from which the signed-in user can read or block
 * them, or list their blogs.
 */
public class OthersProfileActivity extends AppCompatActivity {

    private final Context context = this;

    private FirebaseAuth mAuth;
    /**
     * username is set only by the Users listener. It stays null until a snapshot with a username
     * child arrives, so a tap before then passes null along.
     */
    private String currentUserId, userId, username;
    private DatabaseReference usersRef, readsRef, blockRef;
    private final ValueListeners listeners = new ValueListeners();

    private CircleImageView profileImageCv;
    private TextView usernameTv, fullnameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others_profile);

        // The extra is required, because displayUserInfo builds a Users child path from it.
        userId = getIntent().getStringExtra("userId");

        init();

        displayUserInfo();

        findViewById(R.id.btn_read).setOnClickListener(v -> readUser());
        findViewById(R.id.btn_block).setOnClickListener(v -> blockUser());
        findViewById(R.id.btn_all_blogs).setOnClickListener(v -> {
            Intent intent = new Intent(context, MyReadsActivity.class);
            intent.putExtra("keyToReadList", "othersBlogs");
            intent.putExtra("profileUserIdKey", userId);
            intent.putExtra("profileUserName", username);
            startActivity(intent);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }

    private void init() {
        StatusBarSettings.preparation(this);

        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user; getCurrentUser() is null otherwise.
        currentUserId = mAuth.getCurrentUser().getUid();

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        readsRef = FirebaseDatabase.getInstance().getReference().child("Reads");
        blockRef = FirebaseDatabase.getInstance().getReference().child("Blocks");

        profileImageCv = findViewById(R.id.others_profile_image);
        usernameTv = findViewById(R.id.others_username);
        fullnameTv = findViewById(R.id.others_fullname);
    }

    private void displayUserInfo() {
        // The listener stays attached, so every later change to this user's record runs
        // onDataChange again. Each field is checked with hasChild, so a partial record updates
        // only the fields it has.
        listeners.add(usersRef.child(userId), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    if (snapshot.hasChild("username")) {
                        username = snapshot.child("username").getValue(String.class);
                        usernameTv.setText(username);
                    }
                    if (snapshot.hasChild("fullname")) {
                        fullnameTv.setText(snapshot.child("fullname").getValue(String.class));
                    }
                    if (snapshot.hasChild("profileImage")) {
                        String profileImage = snapshot.child("profileImage").getValue(String.class);
                        // An empty string shows the default avatar directly. Any other value goes
                        // to Picasso, with the avatar as placeholder.
                        if (profileImage != null && profileImage.isEmpty()) {
                            profileImageCv.setImageResource(R.drawable.user);
                        } else {
                            Picasso.get().load(profileImage).placeholder(R.drawable.user).into(profileImageCv);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                showToast(error.getMessage());
            }
        });
    }

    private void readUser() {
        // Same key scheme as blocks: the read user's uid followed by the reader's.
        String readId = userId + currentUserId;

        HashMap<String, Object> hashMap = new HashMap<>();
        // updateChildren merges these fields into the record, so a repeated tap rewrites the same
        // key instead of adding a duplicate. For example, profile uid B read by signed-in uid A
        // gives the key BA.
        hashMap.put("readUid", userId);
        hashMap.put("currentUid", currentUserId);
        hashMap.put("readId", readId);
        readsRef.child(readId).updateChildren(hashMap)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        showToast("You're now reading " + username);
                    }
                });
    }

    private void blockUser() {
        // BlockedUserAdapter.unblockUser removes exactly this key and these four children.
        String blockId = userId + currentUserId;

        HashMap<String, Object> hashMap = new HashMap<>();
        // Besides the three id fields, a child named by the blocker's own uid is set to true.
        hashMap.put(currentUserId, true);
        hashMap.put("blockedUid", userId);
        hashMap.put("currentUid", currentUserId);
        hashMap.put("blockId", blockId);
        blockRef.child(blockId).updateChildren(hashMap)
                .addOnCompleteListener(task -> {
                    // Only success shows a toast; a failed write shows nothing.
                    if (task.isSuccessful()) {
                        showToast("Blocked");
                    }
                });
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
