/*
 * Hosts one fragment container plus shortcut buttons. Each tab tap builds a fresh fragment and
 * replaces whatever is in the container, so a tab's state is rebuilt on every visit. The four list
 * buttons all start MyReadsActivity and differ only in the keyToReadList value they pass.
 */
package com.melvavik.project.blogitpro.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvavik.project.blogitpro.Fragments.DraftsFragment;
import com.melvavik.project.blogitpro.Fragments.SavedBlogsFragment;
import com.melvavik.project.blogitpro.Fragments.SearchFragment;
import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.StatusBarSettings;

/**
 * Launcher screen. Three tabs swap the explore, drafts and saved fragments, and the buttons open
 * a new blog or one of the MyReadsActivity lists.
 */
public class MainActivity extends AppCompatActivity {

    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StatusBarSettings.preparation(this);

        // After a recreation the fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) {
            // Without this check, a recreated screen would put a new explore tab over the fragment
            // the system restored.
            showFragment(new SearchFragment());
        }

        findViewById(R.id.nav_explore).setOnClickListener(v -> showFragment(new SearchFragment()));
        findViewById(R.id.nav_drafts).setOnClickListener(v -> showFragment(new DraftsFragment()));
        findViewById(R.id.nav_saved).setOnClickListener(v -> showFragment(new SavedBlogsFragment()));

        findViewById(R.id.btn_new_blog).setOnClickListener(v -> {
            Intent intent = new Intent(context, AddBlogActivity.class);
            // AddBlogActivity reads "@no67_*" as the start of a blank blog.
            intent.putExtra("blog_content_key", "@no67_*");
            startActivity(intent);
        });

        findViewById(R.id.btn_my_readings).setOnClickListener(v -> openList("myReadings"));
        findViewById(R.id.btn_my_readers).setOnClickListener(v -> openList("myReaders"));
        findViewById(R.id.btn_my_blogs).setOnClickListener(v -> openList("myBlogs"));
        findViewById(R.id.btn_blocked_accounts).setOnClickListener(v -> openList("myBlockedAccounts"));
    }

    private void showFragment(Fragment fragment) {
        // replace removes the previous fragment, so its view is destroyed. Because there is no
        // addToBackStack, the back button leaves the activity instead of returning to the earlier
        // tab. commit() applies the change asynchronously, not at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Every list screen is the same activity and only the key string differs. A new list therefore
     * needs a value that MyReadsActivity recognises under keyToReadList.
     */
    private void openList(String key) {
        Intent intent = new Intent(context, MyReadsActivity.class);
        intent.putExtra("keyToReadList", key);
        startActivity(intent);
    }
}
