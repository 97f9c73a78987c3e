/*
 * Prefix search over post titles and usernames. Each edit of the search box trims the text and
 * either clears both lists or starts two one-time queries: Posts ordered by postTitle and Users
 * ordered by username. Answers arrive asynchronously and may come back out of order, so each
 * callback compares its own text with the box before it touches the shared list. Every accepted
 * result sets a new adapter over the shared list instead of notifying the old one.
 */
package com.melvavik.project.blogitpro.Activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Adapter.SearchBlogAdapter;
import com.melvavik.project.blogitpro.Adapter.SearchUserAdapter;
import com.melvavik.project.blogitpro.Model.PostModel;
import com.melvavik.project.blogitpro.Model.UserModel;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.StatusBarSettings;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Searches blog titles and usernames that start with the typed text, refreshing both lists on
 * every change.
 */
public class SearchActivity extends AppCompatActivity {

    private final Context context = this;

    private DatabaseReference usersRef, postRef;

    private EditText searchBox;
    private RecyclerView blogsRecyclerView, usersRecyclerView;
    private ArrayList<PostModel> postList;
    private ArrayList<UserModel> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        init();
        // The lists are created before the watcher is added, so no callback can see them null.
        postList = new ArrayList<>();
        userList = new ArrayList<>();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Empty or all-space input runs no query. Both lists are cleared and empty
                // adapters are set, and any answer still in flight is later dropped because its
                // text no longer matches the empty box.
                if (text.isEmpty()) {
                    postList.clear();
                    userList.clear();
                    blogsRecyclerView.setAdapter(new SearchBlogAdapter(context, postList));
                    usersRecyclerView.setAdapter(new SearchUserAdapter(context, userList));
                } else {
                    searchBlogs(text);
                    searchUsers(text);
                }
            }
        });
    }

    private void init() {
        StatusBarSettings.preparation(this);

        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());

        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");

        searchBox = findViewById(R.id.search_box);

        blogsRecyclerView = findViewById(R.id.blogs_recyclerView);
        blogsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        usersRecyclerView = findViewById(R.id.users_recyclerView);
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void searchBlogs(String text) {
        postRef.orderByChild("postTitle").startAt(text).endAt(text + "\uf8ff")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // An answer for text that has since been edited is dropped.
                        if (!text.equals(searchBox.getText().toString().trim())) {
                            return;
                        }
                        // The list is cleared only after the stale check, so a dropped answer
                        // leaves the current results intact.
                        postList.clear();
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            postList.add(ds.getValue(PostModel.class));
                        }
                        blogsRecyclerView.setAdapter(new SearchBlogAdapter(context, postList));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        showToast(error.getMessage());
                    }
                });
    }

    private void searchUsers(String text) {
        usersRef.orderByChild("username").startAt(text).endAt(text + "\uf8ff")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // This is the same stale check as in searchBlogs. The two queries answer
                        // independently, so the blog and user lists can update at different
                        // moments.
                        if (!text.equals(searchBox.getText().toString().trim())) {
                            return;
                        }
                        userList.clear();
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            userList.add(ds.getValue(UserModel.class));
                        }
                        usersRecyclerView.setAdapter(new SearchUserAdapter(context, userList));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        showToast(error.getMessage());
                    }
                });
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
