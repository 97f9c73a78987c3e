/*
 * Robolectric tests of the people features: finding a user through search, reading and blocking
 * them from their profile, and the readings, readers, blogs and blocked lists in MyReadsActivity.
 * Reads and Blocks records are keyed by the other user's uid followed by the signed-in uid, which
 * the asserts show as u1, so keys look like Reads/u2u1. Several tests seed a record in which ME
 * reads itself, and the lists and their counts must skip it.
 */
package com.melvavik.project.blogitpro;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.CommentActivity;
import com.melvavik.project.blogitpro.Activity.MainActivity;
import com.melvavik.project.blogitpro.Activity.MyReadsActivity;
import com.melvavik.project.blogitpro.Activity.OthersProfileActivity;
import com.melvavik.project.blogitpro.Activity.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleTest extends AppTest {

    @Test
    public void profileShowsTheUserReadsThemAndListsTheirBlogs() {
        user(ME, "maya");
        user("u2", "tomas");
        post("p1", "u2", "Morning walks");
        post("p2", "u2", "Evening runs");
        post("p3", ME, "Mine");
        OthersProfileActivity profile = profileFromSearch(start(MainActivity.class, null), "tom");

        assertEquals("tomas", text(profile, R.id.others_username));
        // The expected full name is the username plus Full, as the user helper seeds it, and a
        // user with no picture shows the user drawable.
        assertEquals("tomas Full", text(profile, R.id.others_fullname));
        ImageView picture = profile.findViewById(R.id.others_profile_image);
        assertEquals(R.drawable.user, shadowOf(picture.getDrawable()).getCreatedFromResId());

        click(profile, R.id.btn_read);
        assertEquals("You're now reading tomas", toast());
        // Reading writes a Reads record whose key and readId are readUid followed by currentUid.
        assertEquals("u2", read("Reads/u2u1/readUid").getValue(String.class));
        assertEquals("u1", read("Reads/u2u1/currentUid").getValue(String.class));
        assertEquals("u2u1", read("Reads/u2u1/readId").getValue(String.class));

        click(profile, R.id.btn_all_blogs);
        MyReadsActivity blogs = follow(profile, MyReadsActivity.class);
        assertEquals("All Blogs", text(blogs, R.id.title_text));
        // Only u2's two posts are counted, not p3 by ME.
        assertEquals("tomas has posted 2 blogs", text(blogs, R.id.number_of_items));
        assertEquals(2, count(blogs.findViewById(R.id.recyclerView)));
    }

    @Test
    public void blockFromACommentersProfileHidesTheirPostsAndComments() {
        user(ME, "maya");
        user("u2", "tomas");
        user("u3", "lena");
        post("p1", "u2", "Tomas writes");
        post("p2", "u3", "Lena writes");
        post("p3", ME, "Mine");
        put("Comments/c1", "cid", "c1", "uid", "u2", "pid", "p3", "comment", "From tomas");
        put("Comments/c2", "cid", "c2", "uid", "u3", "pid", "p3", "comment", "From lena");
        MainActivity main = start(MainActivity.class, null);
        MyReadsActivity mine = list(main, R.id.btn_my_blogs);
        View myPost = row(mine.findViewById(R.id.recyclerView), 0);
        click(myPost, R.id.icon_comment);
        CommentActivity comments = follow(mine, CommentActivity.class);
        RecyclerView commentList = comments.findViewById(R.id.recyclerView);
        assertEquals(2, count(commentList));
        // Comment order is not fixed here, so the row is picked by its name.
        View tomasRow = "tomas".equals(text(row(commentList, 0), R.id.c_person_name_tv))
                ? row(commentList, 0) : row(commentList, 1);

        click(tomasRow, R.id.c_profile_iv);
        OthersProfileActivity profile = follow(comments, OthersProfileActivity.class);
        click(profile, R.id.btn_block);
        assertEquals("Blocked", toast());
        // The block record holds a true child under the blocker's uid, plus blockedUid, currentUid
        // and a blockId equal to its key.
        assertEquals(Boolean.TRUE, read("Blocks/u2u1/u1").getValue(Boolean.class));
        assertEquals("u2", read("Blocks/u2u1/blockedUid").getValue(String.class));
        assertEquals("u1", read("Blocks/u2u1/currentUid").getValue(String.class));
        assertEquals("u2u1", read("Blocks/u2u1/blockId").getValue(String.class));
        // The open feed and comment list gain no duplicate rows from the block.
        assertEquals(2, count(commentList));
        assertEquals(2, count(main.findViewById(R.id.blogs_recyclerView)));

        // Tapping Explore reloads the feed, and only then is tomas's post left out.
        click(main, R.id.nav_explore);
        RecyclerView feed = main.findViewById(R.id.blogs_recyclerView);
        assertEquals(1, count(feed));
        assertEquals("Lena writes", text(row(feed, 0), R.id.tvTitle));

        // myPost still belongs to the open blog list, so its comment button reopens comments,
        // which now skip the blocked user's comment.
        click(myPost, R.id.icon_comment);
        commentList = follow(mine, CommentActivity.class).findViewById(R.id.recyclerView);
        assertEquals(1, count(commentList));
        assertEquals("From lena", text(row(commentList, 0), R.id.c_comment_tv));
    }

    @Test
    public void readingsListThePeopleYouReadWithoutYourOwnRecord() {
        user("u2", "tomas");
        user("u3", "lena");
        // ME reading itself is the own record; ME reading u2 and u3 gives two readings, while
        // reads(ME, u3) is u3 reading ME and belongs to readers.
        reads(ME, ME);
        reads("u2", ME);
        reads("u3", ME);
        reads(ME, "u3");
        MyReadsActivity readings = list(start(MainActivity.class, null), R.id.btn_my_readings);

        assertEquals("You're a reader of 2 people", text(readings, R.id.number_of_items));
        RecyclerView people = readings.findViewById(R.id.recyclerView);
        assertEquals(2, count(people));
        assertEquals("tomas", text(row(people, 0), R.id.username));
        // Tapping a person row opens that person's profile, and idling lets the pending work run
        // before the name is read.
        row(people, 0).performClick();
        idle();
        assertEquals("tomas", text(follow(readings, OthersProfileActivity.class), R.id.others_username));
    }

    @Test
    public void readersListThoseWhoReadYou() {
        user("u3", "lena");
        // Readers are records whose readUid is ME: the own record is skipped and only u3 remains,
        // while reads(u2, ME) is ME reading u2 and does not count.
        reads(ME, ME);
        reads(ME, "u3");
        reads("u2", ME);
        MyReadsActivity readers = list(start(MainActivity.class, null), R.id.btn_my_readers);

        assertEquals("You have 1 reader", text(readers, R.id.number_of_items));
        RecyclerView people = readers.findViewById(R.id.recyclerView);
        assertEquals(1, count(people));
        assertEquals("lena", text(row(people, 0), R.id.username));
    }

    @Test
    public void yourBlogsListsEveryPostOfYours() {
        post("p1", ME, "First");
        post("p2", ME, "Second");
        post("p3", "u2", "Not mine");
        MyReadsActivity blogs = list(start(MainActivity.class, null), R.id.btn_my_blogs);

        assertEquals("You've posted 2 blogs", text(blogs, R.id.number_of_items));
        RecyclerView posts = blogs.findViewById(R.id.recyclerView);
        assertEquals(2, count(posts));
        assertEquals("First", text(row(posts, 0), R.id.tvTitle));
    }

    @Test
    public void blockedAccountsUnblockNoKeepsAndYesRemovesTheProfilesBlock() {
        user(ME, "maya");
        user("u2", "tomas");
        MainActivity main = start(MainActivity.class, null);
        // The block is made by the app itself, from a profile reached through search, rather than
        // seeded by a helper.
        click(profileFromSearch(main, "tom"), R.id.btn_block);

        MyReadsActivity blocked = list(main, R.id.btn_blocked_accounts);
        assertEquals("You've blocked 1 person", text(blocked, R.id.number_of_items));
        RecyclerView people = blocked.findViewById(R.id.recyclerView);
        View tomas = row(people, 0);
        assertEquals("tomas", text(tomas, R.id.username));
        assertEquals("Unblock", text(tomas, R.id.button_unblock));

        // No keeps the record; Yes then removes it, empties the list and clears the count text.
        unblock(tomas, R.id.no_btn);
        assertTrue(read("Blocks/u2u1").exists());
        unblock(tomas, R.id.yes_btn);
        assertFalse(read("Blocks/u2u1").exists());
        assertEquals(0, count(people));
        assertEquals("", text(blocked, R.id.number_of_items));
    }

    @Test
    public void countWordingsAndTheOwnRecordOffset() {
        reads(ME, ME);
        post("p1", ME, "Only one");
        block("u2", ME);
        block("u3", ME);
        MainActivity main = start(MainActivity.class, null);

        MyReadsActivity readings = list(main, R.id.btn_my_readings);
        assertEquals("", text(readings, R.id.number_of_items));
        assertEquals(0, count(readings.findViewById(R.id.recyclerView)));
        assertEquals("", text(list(main, R.id.btn_my_readers), R.id.number_of_items));
        assertEquals("You've posted 1 blog", text(list(main, R.id.btn_my_blogs), R.id.number_of_items));
        assertEquals("You've blocked 2 people", text(list(main, R.id.btn_blocked_accounts), R.id.number_of_items));
    }

    @Test
    public void unblockRemovesOnlyTheSignedInUsersBlock() {
        // "u12" starts with "u1", so the list's prefix query shows u12's block too.
        block("u3", "u12");
        MyReadsActivity blocked = list(start(MainActivity.class, null), R.id.btn_blocked_accounts);

        // Yes on u12's row must leave that record whole, because it is not the signed-in user's
        // block.
        unblock(row(blocked.findViewById(R.id.recyclerView), 0), R.id.yes_btn);
        assertTrue(read("Blocks/u3u12/u12").exists());
        assertEquals("u3", read("Blocks/u3u12/blockedUid").getValue(String.class));
    }

    /**
     * Types name into the search box, idles so the results load, and opens the first matching
     * user's profile.
     */
    private OthersProfileActivity profileFromSearch(MainActivity main, String name) {
        click(main, R.id.search_relative_layout);
        SearchActivity search = follow(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_box)).setText(name);
        idle();
        row(search.findViewById(R.id.users_recyclerView), 0).performClick();
        idle();
        return follow(search, OthersProfileActivity.class);
    }

    private static MyReadsActivity list(MainActivity main, int button) {
        click(main, button);
        return follow(main, MyReadsActivity.class);
    }

    /**
     * Checks that the confirm dialog titled Unblock is showing, then taps answer, the dialog's
     * no_btn or yes_btn, inside its window.
     */
    private static void unblock(View row, int answer) {
        click(row, R.id.button_unblock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Unblock", text(dialog.getWindow().getDecorView(), R.id.title));
        click(dialog.getWindow().getDecorView(), answer);
    }

    /**
     * Seeds a Reads record the way the Read button writes it: the key and readId join readUid then
     * currentUid, so reads(u2, ME) is ME reading u2.
     */
    private void reads(String readUid, String currentUid) {
        put("Reads/" + readUid + currentUid, "readUid", readUid, "currentUid", currentUid,
                "readId", readUid + currentUid);
    }
}
