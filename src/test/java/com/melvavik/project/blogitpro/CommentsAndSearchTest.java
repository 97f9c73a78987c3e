/*
 * Tests two screens through the app's own navigation. The comment tests reach CommentActivity from
 * the main screen's own-blogs list. They check the count, the rows, sending, refusing an empty
 * comment and hiding blocked users. The search tests type into the search box, check which blogs
 * and bloggers match, and check that tapping a result opens it.
 */
package com.melvavik.project.blogitpro;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.CommentActivity;
import com.melvavik.project.blogitpro.Activity.MainActivity;
import com.melvavik.project.blogitpro.Activity.MyReadsActivity;
import com.melvavik.project.blogitpro.Activity.OthersProfileActivity;
import com.melvavik.project.blogitpro.Activity.ReadBlogActivity;
import com.melvavik.project.blogitpro.Activity.SearchActivity;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CommentsAndSearchTest extends AppTest {

    @Test
    public void aRowsCommentsListCountTakeANewOneAndOpenACommenter() {
        user(ME, "maya");
        user("u2", "tomas");
        post("p1", ME, "Mine");
        comment("c1", "u2", "p1", "Lovely");
        // Belongs to another post, so the count of 1 below shows that only p1's comments are
        // listed.
        comment("c2", "u2", "p9", "Elsewhere");
        CommentActivity comments = comments();

        RecyclerView list = comments.findViewById(R.id.recyclerView);
        assertEquals("1", text(comments, R.id.number_of_comments));
        assertEquals("tomas", text(row(list, 0), R.id.c_person_name_tv));
        assertEquals("Lovely", text(row(list, 0), R.id.c_comment_tv));
        // Tapping a commenter's picture starts that user's profile.
        click(row(list, 0), R.id.c_profile_iv);
        assertEquals("tomas", text(follow(comments, OthersProfileActivity.class), R.id.others_username));

        ((EditText) comments.findViewById(R.id.comment_textView)).setText("Thanks!");
        click(comments, R.id.sendBtn);
        // After a send the count rises to 2 and the box is emptied.
        assertEquals("2", text(comments, R.id.number_of_comments));
        assertEquals("", text(comments, R.id.comment_textView));
        // The test expects the sent comment to come first in key order, ahead of c1 and c2.
        DataSnapshot mine = read("Comments").getChildren().iterator().next();
        assertEquals(ME, mine.child("uid").getValue(String.class));
        assertEquals("p1", mine.child("pid").getValue(String.class));
        // pUid holds the post owner's uid, here ME because p1 is ME's post.
        assertEquals(ME, mine.child("pUid").getValue(String.class));
        assertEquals("Thanks!", mine.child("comment").getValue(String.class));
        // Rewriting ME's user record must not send the comment again. Comments stays at 3: the two
        // seeded ones and the sent one.
        user(ME, "maya again");
        idle();
        assertEquals(3, read("Comments").getChildrenCount());
    }

    @Test
    public void commentsLeaveOutBlocksEitherWayAndAnEmptyOneIsRefused() {
        user(ME, "maya");
        user("u2", "tomas");
        post("p1", ME, "Mine");
        comment("c2", "u2", "p1", "Kept");
        comment("c3", "u3", "p1", "I blocked u3");
        // c3 comes from a user ME blocked and c4 from a user who blocked ME; both must be hidden.
        comment("c4", "u4", "p1", "u4 blocked me");
        block("u3", ME);
        // Argument order is reversed here: u4 is the blocker and ME the blocked.
        block(ME, "u4");
        CommentActivity comments = comments();

        RecyclerView list = comments.findViewById(R.id.recyclerView);
        assertEquals(1, count(list));
        assertEquals("Kept", text(row(list, 0), R.id.c_comment_tv));
        // Two comments arriving together reload the list twice before Blocks answers.
        comment("c5", "u2", "p1", "One");
        comment("c6", "u2", "p1", "Two");
        idle();
        // Three rows (c2, c5 and c6) show that two reloads in a row neither drop nor double rows.
        assertEquals(3, count(list));

        ((EditText) comments.findViewById(R.id.comment_textView)).setText("   ");
        // Spaces alone count as empty: a toast appears and Comments still holds the five seeded
        // records.
        click(comments, R.id.sendBtn);
        assertEquals("Empty Comment", toast());
        assertEquals(5, read("Comments").getChildrenCount());
    }

    @Test
    public void searchFindsABlogAndABloggerAndATapOpensThem() {
        user("u2", "Momo");
        post("p2", "u2", "Morning walks");
        // "Mo" starts both the title and the username, so each list gets one row.
        SearchActivity search = search("Mo");

        RecyclerView blogs = search.findViewById(R.id.blogs_recyclerView);
        RecyclerView users = search.findViewById(R.id.users_recyclerView);
        assertEquals("Morning walks", text(shown(blogs, 0), R.id.tvTitle));
        assertEquals("Momo", text(shown(users, 0), R.id.username));
        assertEquals("Momo Full", text(shown(users, 0), R.id.fullname));

        // follow takes this start off the queue, so the next follow sees only the profile tap.
        shown(blogs, 0).performClick();
        assertEquals("Morning walks", text(follow(search, ReadBlogActivity.class), R.id.read_blog_title));
        shown(users, 0).performClick();
        assertEquals("Momo", text(follow(search, OthersProfileActivity.class), R.id.others_username));
    }

    @Test
    public void searchMatchesTitlesAndUsernamesByPrefixAndAnEmptyBoxClearsBoth() {
        user("u2", "tomas");
        user("u3", "tommy");
        user("u4", "atom");
        post("p2", "u2", "tomatoes");
        // Only a title that starts with the typed text matches, so "green tomatoes" stays out, and
        // likewise "atom" among usernames.
        post("p3", "u3", "green tomatoes");
        SearchActivity search = search("tom");

        RecyclerView blogs = search.findViewById(R.id.blogs_recyclerView);
        RecyclerView users = search.findViewById(R.id.users_recyclerView);
        assertEquals(1, count(blogs));
        assertEquals("tomatoes", text(shown(blogs, 0), R.id.tvTitle));
        assertEquals(2, count(users));
        assertEquals("tomas", text(shown(users, 0), R.id.username));
        assertEquals("tommy", text(shown(users, 1), R.id.username));

        // "tomm" still fits one username but no title.
        type(search, "tomm");
        assertEquals(0, count(blogs));
        assertEquals(1, count(users));
        assertEquals("tommy", text(shown(users, 0), R.id.username));

        // An empty box shows no results rather than everything.
        type(search, "");
        assertEquals(0, count(blogs));
        assertEquals(0, count(users));
    }

    private void comment(String cid, String uid, String pid, String text) {
        put("Comments/" + cid, "cid", cid, "uid", uid, "pid", pid, "comment", text);
    }

    /**
     * Reaches the comments of the first blog in ME's own list; this works only because ME owns a
     * post.
     */
    private CommentActivity comments() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.btn_my_blogs);
        MyReadsActivity blogs = follow(main, MyReadsActivity.class);
        click(row(blogs.findViewById(R.id.recyclerView), 0), R.id.icon_comment);
        return follow(blogs, CommentActivity.class);
    }

    private SearchActivity search(String text) {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.search_relative_layout);
        SearchActivity search = follow(main, SearchActivity.class);
        type(search, text);
        return search;
    }

    /** The row at position once the listeners its binding started have answered. */
    private static View shown(RecyclerView list, int position) {
        // The first row() binds the row and starts its listeners. idle() lets them answer, and
        // laying out again returns the row with their values filled in.
        row(list, position);
        idle();
        return row(list, position);
    }

    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_box)).setText(text);
        // Lets whatever the new text set going finish before the lists are read.
        idle();
    }
}
