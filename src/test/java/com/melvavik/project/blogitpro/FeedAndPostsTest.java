/*
 * Robolectric tests of the post lists: the Explore feed, a user's blog list, the saved list and
 * the comment list. Each test seeds users, posts, likes, comments, saves and blocks, then starts
 * an activity, follows each Intent it launches and reads row views back. Writes made by taps are
 * checked in the database and also in the rows still on screen. Several tests push database
 * changes while a screen stays open, to check that live updates neither duplicate nor misplace
 * rows.
 */
package com.melvavik.project.blogitpro;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.CommentActivity;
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
        // The Blocks record asserted in PeopleTest shows that block's first argument is the
        // blocked uid and its second is the one who blocks, so these two calls cover a block in
        // each direction with ME.
        block("u3", ME);
        block(ME, "u4");
        MainActivity main = start(MainActivity.class, null);

        RecyclerView feed = main.findViewById(R.id.blogs_recyclerView);
        // Only p2 survives, because p3 and p4 fall to the two blocks.
        assertEquals(1, count(feed));
        assertEquals("Kept", text(row(feed, 0), R.id.tvTitle));
        // Two posts arriving together reload the feed twice before Blocks answers.
        post("p5", "u5", "Fifth");
        post("p6", "u6", "Sixth");
        idle();
        // Three rows (Kept, Fifth and Sixth) mean the two reloads left no duplicate rows and both
        // blocks still apply.
        assertEquals(3, count(feed));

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
        // The content, date and time are the values the post helper gives every post; the next
        // test reads the same ones for a different title.
        assertEquals("About Morning walks", text(read, R.id.read_blog_content));
        assertEquals("Mon, 1 Jan 2024", text(read, R.id.read_blog_date));
        assertEquals("10:00 AM", text(read, R.id.read_blog_time));
        assertEquals("tomas", text(read, R.id.read_blog_username));
    }

    @Test
    public void aPostRowShowsThePostItsAuthorAndCountsAndOpensIt() {
        user(ME, "maya");
        post("p1", ME, "Mine");
        // Two liker keys under Likes/p1 give the like count of 2 read below.
        put("Likes/p1", "u2", "true", "u3", "true");
        put("Comments/c1", "cid", "c1", "uid", "u2", "pid", "p1", "comment", "Nice");
        put("Comments/c2", "cid", "c2", "uid", "u3", "pid", "p1", "comment", "Good");
        // c3 belongs to p9, so p1's comment count must be 2, not 3.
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

        // Tapping the row body, not one of its buttons, opens the reader on this post.
        row.performClick();
        assertEquals("Mine", text(follow(blogs, ReadBlogActivity.class), R.id.read_blog_title));
    }

    @Test
    public void eachTapOnTheHeartLikesOrUnlikesOnce() {
        post("p1", "u2", "Theirs");
        put("Likes/p1", "u3", "true");
        // One existing like from u3 makes the starting count 1, so each tap must move it by
        // exactly one.
        View row = row(othersBlogs("u2").findViewById(R.id.recyclerView), 0);

        // The first tap writes Likes/p1/ME as true, raises the count to 2 and switches the heart
        // drawable.
        click(row, R.id.likeBtn);
        assertEquals(Boolean.TRUE, read("Likes/p1/" + ME).getValue(Boolean.class));
        assertEquals("2", text(row, R.id.likeTv));
        assertEquals(R.drawable.icon_heart_like, heart(row));

        click(row, R.id.likeBtn);
        assertFalse(read("Likes/p1/" + ME).exists());
        // Unliking deletes only ME's child; u3's like must remain, so the count falls back to 1.
        assertTrue(read("Likes/p1/u3").exists());
        assertEquals("1", text(row, R.id.likeTv));
        assertEquals(R.drawable.icon_heart_unlike, heart(row));
    }

    @Test
    public void savingFromTheRowMenuListsThePostInSavedBlogs() {
        post("p1", "u2", "Worth keeping");
        MyReadsActivity blogs = othersBlogs("u2");

        // The row menu offers Save while the post is unsaved, and the saves record key joins the
        // post id with ME.
        tapMenu(blogs, row(blogs.findViewById(R.id.recyclerView), 0), "Save");
        assertEquals("p1", read("Saves/p1" + ME + "/postId").getValue(String.class));
        assertEquals(ME, read("Saves/p1" + ME + "/UserId").getValue(String.class));

        // A second activity starts while blogs stays open, so the later unsave made from blogs
        // must update this saved list live.
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.nav_saved);
        assertEquals("1 save", text(main, R.id.number_of_items));
        assertEquals("Worth keeping", text(row(main.findViewById(R.id.recyclerView), 0), R.id.tvTitle));

        // Once the post is saved, the same menu entry reads Saved, and tapping it removes the
        // record.
        tapMenu(blogs, row(blogs.findViewById(R.id.recyclerView), 0), "Saved");
        assertFalse(read("Saves/p1" + ME).exists());
        // An empty list shows an empty count string and the empty view, not a zero count.
        assertEquals("", text(main, R.id.number_of_items));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void eachSaveTapTogglesItsOwnRowOnceAndADeletedPostSaysSo() {
        post("p1", "u2", "First");
        post("p2", "u2", "Second");
        MyReadsActivity blogs = othersBlogs("u2");
        RecyclerView list = blogs.findViewById(R.id.recyclerView);

        tapMenu(blogs, row(list, 0), "Save");
        tapMenu(blogs, row(list, 1), "Save");
        // Each of the two taps writes under its own post id, and each record also holds a child
        // keyed by ME.
        assertTrue(read("Saves/p1" + ME + "/" + ME).exists());
        assertTrue(read("Saves/p2" + ME + "/" + ME).exists());

        // Removing the post but not its save makes the saved list keep the row and show a
        // placeholder title.
        db.child("Posts/p1").removeValue();
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.nav_saved);
        // This is the plural wording, against "1 save" in the previous test.
        assertEquals("2 saves", text(main, R.id.number_of_items));
        assertEquals("This post may have been deleted.", text(row(main.findViewById(R.id.recyclerView), 0), R.id.tvTitle));
    }

    @Test
    public void aHeartTapTogglesOnlyItsOwnPostWhileOtherLikesArrive() {
        post("p1", "u2", "First");
        post("p2", "u2", "Second");
        RecyclerView list = othersBlogs("u2").findViewById(R.id.recyclerView);
        click(row(list, 0), R.id.likeBtn);

        // An unrelated like on p9 changes Likes while the list is open, just before the second
        // tap; both final checks require that the change neither undoes p1's like nor diverts p2's
        // tap.
        db.child("Likes/p9/u5").setValue(true);
        row(list, 1).findViewById(R.id.likeBtn).performClick();
        idle();
        assertTrue(read("Likes/p1/" + ME).exists());
        assertTrue(read("Likes/p2/" + ME).exists());
    }

    @Test
    public void deletingYourOwnPostsFromTheRowMenu() {
        post("p1", ME, "Mine");
        post("p2", ME, "Mine too");
        MyReadsActivity blogs = myBlogs();
        RecyclerView list = blogs.findViewById(R.id.recyclerView);

        tapMenu(blogs, row(list, 0), "Delete");
        // No dismisses the confirm dialog and must leave p1 in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_btn).performClick();
        tapMenu(blogs, row(list, 1), "Delete");
        // Yes on row 1 deletes p2, and the header then uses the singular "1 blog".
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        idle();
        assertTrue(read("Posts/p1").exists());
        assertFalse(read("Posts/p2").exists());
        assertEquals("Blog Deleted", toast());
        assertEquals("You've posted 1 blog", text(blogs, R.id.number_of_items));

        // The only row left, p1, is deleted, which empties the Posts node entirely.
        tapMenu(blogs, row(list, 0), "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        idle();
        assertFalse(read("Posts").exists());
        // Zero rows give an empty header string, as in the other empty lists.
        assertEquals(0, count(list));
        assertEquals("", text(blogs, R.id.number_of_items));
    }

    @Test
    public void aReusedRowShowsOnlyTheItemItNowHolds() {
        // Each block below takes a row bound to position 0, rebinds it to position 1, then edits
        // the item it held first; the row must keep showing its new item.
        user("u2", "tomas");
        user("u3", "tommy");
        user("u4", "zed");
        user("u5", "zoe");
        post("p1", "u2", "First");
        post("p2", "u2", "Second");
        post("p3", ME, "Mine");
        put("Saves/p1" + ME, "UserId", ME, "postId", "p1");
        put("Saves/p2" + ME, "UserId", ME, "postId", "p2");
        put("Comments/c1", "cid", "c1", "uid", "u2", "pid", "p3", "comment", "One");
        put("Comments/c2", "cid", "c2", "uid", "u3", "pid", "p3", "comment", "Two");
        block("u4", ME);
        block("u5", ME);
        MainActivity main = start(MainActivity.class, null);

        // Explore lists the newest post first.
        View reused = rebound(main.findViewById(R.id.blogs_recyclerView), 0, 1);
        // Position 0 held p2 and now holds p1, so editing p2's title must not reach this row.
        db.child("Posts/p2/postTitle").setValue("Changed");
        idle();
        assertEquals("First", text(reused, R.id.tvTitle));

        click(main, R.id.search_relative_layout);
        SearchActivity search = follow(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_box)).setText("tom");
        idle();
        // Searching for tom lists tomas at position 0 and tommy at 1.
        reused = rebound(search.findViewById(R.id.users_recyclerView), 0, 1);
        db.child("Users/u2/username").setValue("tomas2");
        idle();
        assertEquals("tommy", text(reused, R.id.username));

        // Here p1 sits at position 0 and p2, already retitled Changed, at 1, so the row must keep
        // Changed while p1 is edited.
        reused = rebound(othersBlogs("u2").findViewById(R.id.recyclerView), 0, 1);
        db.child("Posts/p1/postTitle").setValue("Changed too");
        idle();
        assertEquals("Changed", text(reused, R.id.tvTitle));

        click(main, R.id.nav_saved);
        // The saved list holds p1 then p2, so the rebound row shows p2's title, Changed.
        reused = rebound(main.findViewById(R.id.recyclerView), 0, 1);
        db.child("Posts/p1/postTitle").setValue("Again");
        idle();
        assertEquals("Changed", text(reused, R.id.tvTitle));

        click(main, R.id.btn_blocked_accounts);
        // Blocked accounts lists u4 then u5, so renaming u4 must leave the row on zoe.
        reused = rebound(follow(main, MyReadsActivity.class).findViewById(R.id.recyclerView), 0, 1);
        db.child("Users/u4/username").setValue("zed2");
        idle();
        assertEquals("zoe", text(reused, R.id.username));

        MyReadsActivity mine = myBlogs();
        click(row(mine.findViewById(R.id.recyclerView), 0), R.id.icon_comment);
        // The comments on p3 are c1 by u2 and c2 by u3; editing c1 and renaming u2 must not reach
        // a row that now holds c2.
        reused = rebound(follow(mine, CommentActivity.class).findViewById(R.id.recyclerView), 0, 1);
        db.child("Comments/c1/comment").setValue("Edited");
        db.child("Users/u2/username").setValue("tomas3");
        idle();
        assertEquals("Two", text(reused, R.id.c_comment_tv));
        assertEquals("tommy", text(reused, R.id.c_person_name_tv));
    }

    /**
     * Reaches ME's blog list the way a user does, through the main screen's My Blogs button, and
     * returns the launched list.
     */
    private MyReadsActivity myBlogs() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.btn_my_blogs);
        return follow(main, MyReadsActivity.class);
    }

    /**
     * Opens uid's profile directly with a userId extra, then goes on to that user's full blog
     * list.
     */
    private MyReadsActivity othersBlogs(String uid) {
        OthersProfileActivity profile = start(OthersProfileActivity.class, extras("userId", uid));
        click(profile, R.id.btn_all_blogs);
        return follow(profile, MyReadsActivity.class);
    }

    /**
     * Reads which drawable resource the like button was last given, through Robolectric's shadow
     * of the drawable, so the heart state can be compared by resource id.
     */
    private static int heart(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.likeBtn)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the row's menu and taps the item titled title in the popup's list, as Android does. */
    private static void tapMenu(Activity activity, View row, String title) {
        click(row, R.id.more_options);
        // The popup's window is the newest view added to the window manager, so it is taken from
        // the end of the list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // Inside that window the menu's ListView is the first child of the first child.
        ListView menu = (ListView) ((ViewGroup) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString())) {
                // This uses the child view at i, so it expects every menu item to be laid out.
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                // Idling lets the item's database write and the list update finish before the
                // caller asserts.
                idle();
                return;
            }
        }
        // Getting here means no entry had that title, as happens when the menu shows Saved instead
        // of Save.
        fail("no menu item " + title);
    }
}
