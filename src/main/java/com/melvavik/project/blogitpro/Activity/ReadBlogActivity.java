/*
 * Reader screen for one post. onCreate reads pId, then init() sets up the Posts and Users
 * references and the views that displayPost() needs. The post listener stays attached until
 * onDestroy, so each edit to the post runs onDataChange again and refreshes the title, date, time,
 * content and image. The author's name comes from a separate one-time read from Users, started
 * inside that listener whenever the post has a postUserId.
 */
package com.melvavik.project.blogitpro.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.StatusBarSettings;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

/**
 * Shows the post given by the "pId" extra, with its author's username, and follows later edits to
 * it.
 */
public class ReadBlogActivity extends AppCompatActivity {

    private final Context context = this;

    private String postId;

    private DatabaseReference usersRef, postRef;
    private final ValueListeners listeners = new ValueListeners();

    private ImageView blogImageIv;
    private TextView titleTv, usernameTv, dateTv, timeTv, contentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_blog);

        // pId is required, because displayPost builds the Posts child path from it.
        postId = getIntent().getStringExtra("pId");

        init();

        displayPost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }

    private void init() {
        StatusBarSettings.preparation(this);

        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");

        blogImageIv = findViewById(R.id.read_blog_image);
        titleTv = findViewById(R.id.read_blog_title);
        usernameTv = findViewById(R.id.read_blog_username);
        dateTv = findViewById(R.id.read_blog_date);
        timeTv = findViewById(R.id.read_blog_time);
        contentTv = findViewById(R.id.read_blog_content);
    }

    private void displayPost() {
        listeners.add(postRef.child(postId), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each field is set only when it is present, so a snapshot missing a field leaves
                // that view as it was.
                if (snapshot.exists()) {
                    if (snapshot.hasChild("postTitle")) {
                        titleTv.setText(snapshot.child("postTitle").getValue(String.class));
                    }
                    if (snapshot.hasChild("postDate")) {
                        dateTv.setText(snapshot.child("postDate").getValue(String.class));
                    }
                    if (snapshot.hasChild("postTime")) {
                        timeTv.setText(snapshot.child("postTime").getValue(String.class));
                    }
                    if (snapshot.hasChild("postBlogContent")) {
                        String postBlogContent = snapshot.child("postBlogContent").getValue(String.class);
                        // This is the same double decode as the preview: entities are unescaped
                        // first, then the resulting markup is rendered.
                        contentTv.setText(Html.fromHtml(Html.fromHtml(postBlogContent).toString()));
                    }
                    if (snapshot.hasChild("postImage")) {
                        String postImage = snapshot.child("postImage").getValue(String.class);
                        // Picasso rejects an empty path, so an empty image shows the default
                        // background directly.
                        if (postImage != null && postImage.isEmpty()) {
                            blogImageIv.setImageResource(R.drawable.temp_bg_rainbow);
                        } else {
                            Picasso.get()
                                    .load(postImage)
                                    .placeholder(R.drawable.temp_bg_rainbow)
                                    .into(blogImageIv);
                        }
                    }
                    if (snapshot.hasChild("postUserId")) {
                        // This runs on every post update, so each edit starts a fresh one-time
                        // author read rather than adding a lasting listener.
                        displayAuthor(snapshot.child("postUserId").getValue(String.class));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                showToast(error.getMessage());
            }
        });
    }

    private void displayAuthor(String postUserId) {
        // addListenerForSingleValueEvent fires once and then detaches, so this listener is not
        // handed to listeners for removal.
        usersRef.child(postUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing username leaves the name view unchanged, and a cancelled read does
                // nothing.
                if (snapshot.hasChild("username")) {
                    usernameTv.setText(snapshot.child("username").getValue(String.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
