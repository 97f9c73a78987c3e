/*
 * Robolectric tests of the main screen: on launch it shows the Explore feed without the signed-in
 * user's own posts, and its buttons open a blank new-blog form and each of the four
 * MyReadsActivity lists.
 */
package com.melvavik.project.blogitpro;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavik.project.blogitpro.Activity.AddBlogActivity;
import com.melvavik.project.blogitpro.Activity.MainActivity;
import com.melvavik.project.blogitpro.Activity.MyReadsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnTheExploreFeedWithAnotherUsersPost() {
        user(ME, "maya");
        user("u2", "tomas");
        post("p1", "u2", "Morning walks");
        // ME's own post must be left out of the feed, so only one row shows.
        post("p2", ME, "My own post");

        MainActivity main = start(MainActivity.class, null);

        RecyclerView feed = main.findViewById(R.id.blogs_recyclerView);
        assertEquals(1, count(feed));
        assertEquals("Morning walks", text(row(feed, 0), R.id.tvTitle));
    }

    @Test
    public void eachListAndANewBlogAreOneTapAway() {
        MainActivity main = start(MainActivity.class, null);

        click(main, R.id.btn_new_blog);
        AddBlogActivity add = follow(main, AddBlogActivity.class);
        assertEquals("", ((EditText) add.findViewById(R.id.blog_title)).getText().toString());

        // The two arrays are parallel: each button must open MyReadsActivity with the title at the
        // same index, and main stays open, so each click comes from it in turn.
        int[] buttons = {R.id.btn_my_readings, R.id.btn_my_readers, R.id.btn_my_blogs, R.id.btn_blocked_accounts};
        String[] titles = {"Your Readings", "Your Readers", "Your Blogs", "Blocked Accounts"};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(titles[i], text(follow(main, MyReadsActivity.class), R.id.title_text));
        }
    }
}
