package com.melvavik.project.blogitpro;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.MainActivity;
import com.melvavik.project.blogitpro.Activity.MyReadsActivity;
import com.melvavik.project.blogitpro.Activity.OthersProfileActivity;
import com.melvavik.project.blogitpro.Activity.ReadBlogActivity;
import com.melvavik.project.blogitpro.Activity.SearchActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class FeedAndPostsTest extends AppTest {

    @Test
    public void exploreFeedLeavesOutBlocksEitherWayAndItsSearchBarOpensSearch() {
        post("p2", "u2", "Kept");
        post("p3", "u3", "I blocked its author");
        post("p4", "u4", "Its author blocked me");
        block("u3", ME);
        block(ME, "u4");
        MainActivity main = start(MainActivity.class, null);

        RecyclerView feed = main.findViewById(R.id.blogs_recyclerView);
        assertEquals(1, count(feed));
        assertEquals("Kept", text(row(feed, 0), R.id.tvTitle));

        click(main, R.id.search_relative_layout);
        follow(main, SearchActivity.class);
    }

    @Test
    public void aFeedRowOpensThePostToRead() {
        user("u2", "tomas");
        post("p2", "u2", "Morning walks");
        MainActivity main = start(MainActivity.class, null);

        row(main.findViewById(R.id.blogs_recyclerView), 0).performClick();
        ReadBlogActivity read = follow(main, ReadBlogActivity.class);

        assertEquals("Morning walks", text(read, R.id.read_blog_title));
        assertEquals("About Morning walks", text(read, R.id.read_blog_content));
        assertEquals("Mon, 1 Jan 2024", text(read, R.id.read_blog_date));
        assertEquals("10:00 AM", text(read, R.id.read_blog_time));
        assertEquals("tomas", text(read, R.id.read_blog_username));
    }

    @Test
    public void aPostRowShowsThePostItsAuthorAndCountsAndOpensIt() {
        user(ME, "maya");
        post("p1", ME, "Mine");
        put("Likes/p1", "u2", "true", "u3", "true");
        put("Comments/c1", "cid", "c1", "uid", "u2", "pid", "p1", "comment", "Nice");
        put("Comments/c2", "cid", "c2", "uid", "u3", "pid", "p1", "comment", "Good");
        put("Comments/c3", "cid", "c3", "uid", "u3", "pid", "p9", "comment", "Elsewhere");
        MyReadsActivity blogs = myBlogs();

        View row = row(blogs.findViewById(R.id.recyclerView), 0);
        assertEquals("Mine", text(row, R.id.tvTitle));
        assertEquals("About Mine", text(row, R.id.tvDescription));
        assertEquals("Mon, 1 Jan 2024", text(row, R.id.tvDate));
        assertEquals("10:00 AM", text(row, R.id.tvTime));
        assertEquals("maya", text(row, R.id.tvUserName));
        assertEquals("2", text(row, R.id.likeTv));
        assertEquals("2", text(row, R.id.text_comment_number));

        row.performClick();
        assertEquals("Mine", text(follow(blogs, ReadBlogActivity.class), R.id.read_blog_title));
    }

    @Test
    public void eachTapOnTheHeartLikesOrUnlikesOnce() {
        post("p1", "u2", "Theirs");
        put("Likes/p1", "u3", "true");
        View row = row(othersBlogs("u2").findViewById(R.id.recyclerView), 0);

        click(row, R.id.likeBtn);
        assertEquals(Boolean.TRUE, read("Likes/p1/" + ME).getValue(Boolean.class));
        assertEquals("2", text(row, R.id.likeTv));
        assertEquals(R.drawable.icon_heart_like, heart(row));

        click(row, R.id.likeBtn);
        assertFalse(read("Likes/p1/" + ME).exists());
        assertTrue(read("Likes/p1/u3").exists());
        assertEquals("1", text(row, R.id.likeTv));
        assertEquals(R.drawable.icon_heart_unlike, heart(row));
    }

    @Test
    public void savingFromTheRowMenuListsThePostInSavedBlogs() {
        post("p1", "u2", "Worth keeping");
        MyReadsActivity blogs = othersBlogs("u2");

        tapMenu(blogs, row(blogs.findViewById(R.id.recyclerView), 0), "Save");
        assertEquals("p1", read("Saves/p1" + ME + "/postId").getValue(String.class));
        assertEquals(ME, read("Saves/p1" + ME + "/UserId").getValue(String.class));

        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.nav_saved);
        assertEquals("1 save", text(main, R.id.number_of_items));
        assertEquals("Worth keeping", text(row(main.findViewById(R.id.recyclerView), 0), R.id.tvTitle));

        tapMenu(blogs, row(blogs.findViewById(R.id.recyclerView), 0), "Saved");
        assertFalse(read("Saves/p1" + ME).exists());
    }

    @Test
    public void eachSaveTapTogglesItsOwnRowOnceAndADeletedPostSaysSo() {
        post("p1", "u2", "First");
        post("p2", "u2", "Second");
        MyReadsActivity blogs = othersBlogs("u2");
        RecyclerView list = blogs.findViewById(R.id.recyclerView);

        tapMenu(blogs, row(list, 0), "Save");
        tapMenu(blogs, row(list, 1), "Save");
        assertTrue(read("Saves/p1" + ME + "/" + ME).exists());
        assertTrue(read("Saves/p2" + ME + "/" + ME).exists());

        db.child("Posts/p1").removeValue();
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.nav_saved);
        assertEquals("2 saves", text(main, R.id.number_of_items));
        assertEquals("This post may have been deleted.", text(row(main.findViewById(R.id.recyclerView), 0), R.id.tvTitle));
    }

    @Test
    public void deletingYourOwnPostFromTheRowMenu() {
        post("p1", ME, "Mine");
        MyReadsActivity blogs = myBlogs();

        tapMenu(blogs, row(blogs.findViewById(R.id.recyclerView), 0), "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        idle();

        assertFalse(read("Posts/p1").exists());
        assertEquals("Blog Deleted", toast());
        assertEquals(0, count(blogs.findViewById(R.id.recyclerView)));
    }

    private MyReadsActivity myBlogs() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.btn_my_blogs);
        return follow(main, MyReadsActivity.class);
    }

    private MyReadsActivity othersBlogs(String uid) {
        OthersProfileActivity profile = start(OthersProfileActivity.class, extras("userId", uid));
        click(profile, R.id.btn_all_blogs);
        return follow(profile, MyReadsActivity.class);
    }

    private static int heart(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.likeBtn)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the row's menu and taps the item titled title in the popup's list, as Android does. */
    private static void tapMenu(Activity activity, View row, String title) {
        click(row, R.id.more_options);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail("no menu item " + title);
    }
}
