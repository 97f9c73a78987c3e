/*
 * Shows the comments on one post, passed in as the "postId" extra, and lets the signed-in user add
 * one. onCreate wires the views and registers live Firebase listeners through listeners: one keeps
 * the comment count, one reads the post's owner into postUserId, one loads the user's avatar, and
 * one, in loadComments, rebuilds the list. Each time the comment list loads, the Blocks node is
 * read once per comment, and only comments where neither user blocked the other are added.
 * postComment checks that the user record exists, then writes a new Comments child holding the
 * post owner from postUserId and a time and date text. onDestroy hands every registered listener
 * to removeAll.
 */
package com.melvavik.project.blogitpro.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Adapter.CommentAdapter;
import com.melvavik.project.blogitpro.Model.CommentModel;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CommentActivity extends AppCompatActivity {

    String currentUserId;
    FirebaseAuth mAuth;
    private EditText commentEt;
    private ImageView sendBtn;
    private ProgressBar progressBar;
    private DatabaseReference usersRef,postRef,commentRef,blockRef;
    private String postId,postUserId;
    private ArrayList<CommentModel> commentList;
    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    private int countComments = 0;
    private TextView noOfCommentsTv;
    private CircleImageView profileImageIv;
    /**
     * Holds each query and listener added in this activity so onDestroy can release them together
     * through removeAll.
     */
    private final ValueListeners listeners = new ValueListeners();
    // Counts comment loads, so Blocks answers for an older load add nothing.
    private int loads = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        StatusBarSettings.preparation(this);

        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());

        postId = getIntent().getStringExtra("postId");

        profileImageIv = findViewById(R.id.current_user_image);
        progressBar = findViewById(R.id.progress_bar);

        recyclerView = findViewById(R.id.recyclerView);
        noOfCommentsTv = findViewById(R.id.number_of_comments);
        commentEt = findViewById(R.id.comment_textView);
        sendBtn = findViewById(R.id.sendBtn);
        mAuth = FirebaseAuth.getInstance();
        // currentUserId is only set when a user is signed in; getCurrentUserInfo and postComment
        // use it as a child key.
        if (mAuth.getCurrentUser() != null){
            currentUserId = mAuth.getCurrentUser().getUid();
        }
        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        commentRef = FirebaseDatabase.getInstance().getReference().child("Comments");
        blockRef = FirebaseDatabase.getInstance().getReference().child("Blocks");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setHasFixedSize(true);
        linearLayoutManager.setStackFromEnd(true);
        // Reverse layout puts position 0 at the bottom of the list, with later positions stacked
        // above it.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        commentList = new ArrayList<>();


        // The range from postId to postId plus a very high character matches every pid that begins
        // with postId, the same query loadComments uses. This count includes comments that
        // loadComments hides because of a block.
        listeners.add(commentRef.orderByChild("pid").startAt(postId).endAt(postId + "\uf8ff"),
                new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    countComments = (int) snapshot.getChildrenCount();
                    noOfCommentsTv.setText(""+countComments);
                }else {
                    // When nothing matches, exists is false, so the label shows zero rather than
                    // keeping the last count.
                    noOfCommentsTv.setText("0");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Keeps postUserId current so postComment can store the post owner as pUid. The field
        // stays unset until this answer arrives, or if the post has no postUserId child.
        listeners.add(postRef.child(postId), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    if (snapshot.hasChild("postUserId")){
                        postUserId = snapshot.child("postUserId").getValue(String.class);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });



        getCurrentUserInfo();
        loadComments();
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

    }

    private void getCurrentUserInfo() {

        // Empty profileImage text falls back to the user drawable. Any other value is loaded with
        // Picasso, with the same drawable as placeholder.
        listeners.add(usersRef.child(currentUserId), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    if (snapshot.hasChild("profileImage")){
                        String image = snapshot.child("profileImage").getValue(String.class);
                        if (image != null && image.isEmpty()){
                            profileImageIv.setImageResource(R.drawable.user);
                        }else {
                            Picasso.get().load(image).placeholder(R.drawable.user).into(profileImageIv);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every listener added through listeners, the counterpart of the add calls in
        // onCreate and getCurrentUserInfo.
        listeners.removeAll();
    }

    private void loadComments() {
        listeners.add(commentRef.orderByChild("pid").startAt(postId).endAt(postId + "\uf8ff"),
                new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Each fresh answer takes a new load number. The Blocks callbacks compare their
                // captured number with loads and return early if a newer answer has come since.
                // For example, callbacks from load 1 add nothing once load 2 has cleared the list.
                final int load = ++loads;
                commentList.clear();
                if (commentAdapter != null) {
                    // Clearing and notifying the current adapter empties the screen at once. The
                    // list is then refilled only as the Blocks answers come back, in the order
                    // they arrive.
                    commentAdapter.notifyDataSetChanged();
                }
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    CommentModel commentsObject = dataSnapshot.getValue(CommentModel.class);

                    String commentUserId = commentsObject.getUid();

                    // A comment is hidden when either user has blocked the other
                    final String blockID1 = commentUserId + currentUserId;
                    // With comment author "a" and current user "b", blockID1 is "ab" and blockID2
                    // is "ba". A Blocks child under either key hides the comment.
                    final String blockID2 = currentUserId + commentUserId;

                    // Reads the whole Blocks node once for each comment, then looks for the two
                    // keys inside that one snapshot.
                    blockRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (load != loads) {
                                return;
                            }
                            try {
                                // The empty branch means a comment is skipped whenever either
                                // block key exists.
                                if (snapshot.child(blockID1).exists() || snapshot.child(blockID2).exists()) {

                                } else {
                                    commentList.add(commentsObject);
                                    // Each kept comment builds a new CommentAdapter over the same
                                    // commentList and sets it, so the view shows the list as it
                                    // stands after this addition.
                                    commentAdapter = new CommentAdapter(getApplicationContext(), commentList);
                                    recyclerView.setAdapter(commentAdapter);
                                }
                            } catch (Exception e) {
                                // If the block check throws, the comment is shown as though no
                                // block existed.
                                commentList.add(commentsObject);
                                commentAdapter = new CommentAdapter(getApplicationContext(), commentList);
                                recyclerView.setAdapter(commentAdapter);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void postComment() {
        // The button stays hidden and the progress bar shown for the whole attempt. Every path
        // below, including empty input and a failed read or write, restores them.
        sendBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        final String comment = commentEt.getText().toString().trim();
        // Because of trim, input made only of spaces counts as empty and nothing is written.
        if (TextUtils.isEmpty(comment)) {
            showMessage("Empty Comment");
            sendBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {

            Calendar calendar = Calendar.getInstance();
            // hh is the 12-hour clock that the AM/PM marker goes with, so two in the afternoon
            // reads "02:05 PM".
            SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
            final String saveCurrentTime = currentTime.format(calendar.getTime());

            // Gives an abbreviated weekday, the day without a leading zero, the short month name
            // and a four-digit year. Both formats use the device's default locale and time zone.
            SimpleDateFormat currentDate = new SimpleDateFormat("EEE, d MMM yyyy");
            final String saveCurrentDate = currentDate.format(calendar.getTime());
            usersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The key joins the millisecond clock and the uid, so a clock value of 12345
                    // and uid "u1" give "12345u1".
                    final String commentID = System.currentTimeMillis() + currentUserId;
                    // The comment is written only when the user's record exists under Users.
                    // Otherwise the button comes back with no message.
                    if (snapshot.exists()) {
                        HashMap commentsMap = new HashMap();
                        commentsMap.put("cid", commentID);
                        commentsMap.put("uid", currentUserId);
                        commentsMap.put("pid", postId);
                        // pUid is taken from postUserId as last set by the Posts listener in
                        // onCreate.
                        commentsMap.put("pUid", postUserId);
                        commentsMap.put("comment", comment);
                        commentsMap.put("time", saveCurrentTime);
                        commentsMap.put("date", saveCurrentDate);
                        // Writes these seven fields under the new key. Since pid equals postId,
                        // the live queries in onCreate and loadComments pick up the new child.
                        commentRef.child(commentID).updateChildren(commentsMap)
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        progressBar.setVisibility(View.GONE);
                                        sendBtn.setVisibility(View.VISIBLE);
                                        // Only a successful write clears the input; after a
                                        // failure the text stays so it can be sent again.
                                        commentEt.setText("");

                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        sendBtn.setVisibility(View.VISIBLE);
                                    }
                                });
                    } else {
                        progressBar.setVisibility(View.GONE);
                        sendBtn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressBar.setVisibility(View.GONE);
                    sendBtn.setVisibility(View.VISIBLE);

                    // Only a cancelled Users read shows a message; a failed write just restores
                    // the button.
                    showMessage(error.getMessage());
                }
            });
        }
    }
    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
