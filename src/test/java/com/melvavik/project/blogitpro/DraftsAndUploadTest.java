/*
 * Drives AddBlogActivity in the three ways the tests reach it: as the writing page hands it back,
 * as a draft tapped in the main screen's drafts list, and as a new blog started from main. Every
 * test gets a temporary storage folder, a real 16 by 9 PNG as the blog image and ME's user record.
 * The tests then answer the save and delete dialogs. They check Drafts, Posts, the stored files,
 * the toast and whether the activity is finishing.
 */
package com.melvavik.project.blogitpro;

import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.melvavik.project.blogitpro.Activity.AddBlogActivity;
import com.melvavik.project.blogitpro.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 7 to 11: save as draft, the drafts list, save draft changes, delete draft, upload. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftsAndUploadTest extends AppTest {
    /**
     * Content with a markup tag: it is stored as written, while the reopened draft shows it as
     * plain text, "Rain all day".
     */
    private static final String HTML = "<b>Rain</b> all day";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File storage;
    private String image;

    @Before
    public void storageAndAnImage() throws Exception {
        storage = tmp.newFolder("storage");
        // Stored files land under this folder, one subfolder per kind, which the tests count; the
        // property is cleared after each test.
        System.setProperty("firebase.storage.dir", storage.getPath());
        File picture = new File(tmp.newFolder("pictures"), "blog.png");
        // A real PNG on disk, so reading and copying the picture works; its file URI string is
        // what the activity receives.
        ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", picture);
        image = Uri.fromFile(picture).toString();
        user(ME, "maya");
    }

    @After
    public void clearStorage() {
        System.clearProperty("firebase.storage.dir");
    }

    @Test
    public void savesANewBlogAsADraft() {
        // An empty draft id means a new blog with no draft behind it.
        AddBlogActivity add = fromWritingPage("");

        click(add, R.id.save_or_upload_blog);
        // In the save dialog the no button saves a draft and the yes button uploads.
        assertEquals("Save Draft", dialogText(R.id.no_btn));
        dialogClick(R.id.no_btn);

        DataSnapshot drafts = read("Drafts");
        assertEquals(1, drafts.getChildrenCount());
        DataSnapshot draft = drafts.getChildren().iterator().next();
        String id = draft.child("draftId").getValue(String.class);
        // The new id ends with ME's uid and is also the record's key.
        assertTrue(id.endsWith(ME) && read("Drafts/" + id).exists());
        assertEquals(ME, draft.child("uid").getValue(String.class));
        assertEquals("Rainy days", draft.child("title").getValue(String.class));
        assertEquals(HTML, draft.child("blogContent").getValue(String.class));
        assertEquals(image, draft.child("draftImage").getValue(String.class));
        assertEquals("weather", draft.child("tags").getValue(String.class));
        assertTrue(draft.hasChild("date") && draft.hasChild("time"));
        assertEquals(0L, (long) draft.child("draftCounter").getValue(Long.class));
        // One copy of the picture is stored under Draft Images.
        assertEquals(1, new File(storage, "Draft Images").list().length);
        assertEquals("Saved As Draft", toast());
        assertTrue(add.isFinishing());
        // Rewriting ME's user record must not save the draft again.
        user(ME, "maya again");
        idle();
        assertEquals(1, read("Drafts").getChildrenCount());
    }

    @Test
    public void draftsListShowsMyDraftsAndATapReopensOne() {
        draft("d1", ME, "Half done");
        // Another user's draft, so the list shows only one row.
        draft("d2", "u2", "Not mine");
        MainActivity main = start(MainActivity.class, null);

        click(main, R.id.nav_drafts);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(1, count(list));
        row(list, 0).performClick();
        AddBlogActivity add = follow(main, AddBlogActivity.class);

        assertEquals("Half done", text(add, R.id.blog_title));
        assertEquals("weather", text(add, R.id.tags));
        // The markup in the stored content is gone on the reopened page.
        assertEquals("Rain all day", text(add, R.id.blog_content));
    }

    @Test
    public void savingAReopenedDraftUpdatesItInPlace() {
        draft("d1", ME, "Half done");
        AddBlogActivity add = openDraftFromList();

        ((EditText) add.findViewById(R.id.blog_title)).setText("Done now");
        click(add, R.id.save_or_upload_blog);
        dialogClick(R.id.no_btn);

        assertEquals(1, read("Drafts").getChildrenCount());
        // Only the title changes; the draft keeps its original date rather than taking the time of
        // the save.
        assertEquals("Done now", read("Drafts/d1/title").getValue(String.class));
        assertEquals("Mon, 1 Jan 2024", read("Drafts/d1/date").getValue(String.class));
        assertEquals("Draft changes saved", toast());
        assertTrue(add.isFinishing());
    }

    @Test
    public void deletingADraftAsksFirst() {
        draft("d1", ME, "Half done");
        AddBlogActivity add = openDraftFromList();

        click(add, R.id.delete_blog);
        // Saying no leaves both the draft and the page in place; only yes deletes and finishes.
        dialogClick(R.id.no_btn);
        assertTrue(read("Drafts/d1").exists());
        assertFalse(add.isFinishing());

        click(add, R.id.delete_blog);
        dialogClick(R.id.yes_btn);
        assertFalse(read("Drafts/d1").exists());
        assertEquals("Draft Deleted", toast());
        assertTrue(add.isFinishing());
    }

    @Test
    public void uploadsTheBlogWithTheStoredImageAndReturnsToMain() {
        AddBlogActivity add = fromWritingPage("");

        click(add, R.id.save_or_upload_blog);
        assertEquals("Upload", dialogText(R.id.yes_btn));
        dialogClick(R.id.yes_btn);

        DataSnapshot posts = read("Posts");
        assertEquals(1, posts.getChildrenCount());
        DataSnapshot post = posts.getChildren().iterator().next();
        // The upload stores its own copy of the picture, and the post points at that copy's file
        // URI, not at the original.
        String[] stored = new File(storage, "Post Images").list();
        assertEquals(1, stored.length);
        assertEquals(Uri.fromFile(new File(storage, "Post Images/" + stored[0])).toString(),
                post.child("postImage").getValue(String.class));
        assertEquals(ME, post.child("postUserId").getValue(String.class));
        assertEquals("Rainy days", post.child("postTitle").getValue(String.class));
        assertEquals(HTML, post.child("postBlogContent").getValue(String.class));
        assertEquals("weather", post.child("postTags").getValue(String.class));
        // No Drafts node exists after the upload, so uploading writes no draft.
        assertFalse(read("Drafts").exists());
        assertEquals("Blog Uploaded", toast());
        // Upload returns by starting MainActivity as well as finishing.
        follow(add, MainActivity.class);
        assertTrue(add.isFinishing());
        // Rewriting ME's user record must not upload the blog a second time.
        user(ME, "maya again");
        idle();
        assertEquals(1, read("Posts").getChildrenCount());
    }

    @Test
    public void aDraftIdFromTheWritingPageUpdatesThatDraftInsteadOfAddingOne() {
        draft("d1", ME, "Half done");
        // A draft id from the writing page makes the save update d1 instead of adding a second
        // draft.
        AddBlogActivity add = fromWritingPage("d1");

        click(add, R.id.save_or_upload_blog);
        dialogClick(R.id.no_btn);

        assertEquals(1, read("Drafts").getChildrenCount());
        DataSnapshot draft = read("Drafts/d1");
        assertEquals("Rainy days", draft.child("title").getValue(String.class));
        assertEquals(HTML, draft.child("blogContent").getValue(String.class));
        assertEquals(ME, draft.child("uid").getValue(String.class));
        assertEquals("Draft changes saved", toast());
    }

    @Test
    public void deletingAnUnsavedBlogOnlyGoesBack() {
        draft("d1", ME, "Half done");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.btn_new_blog);
        AddBlogActivity add = follow(main, AddBlogActivity.class);

        // Deleting a blog that was never saved only finishes, with the same toast; the unrelated
        // d1 stays.
        click(add, R.id.delete_blog);
        dialogClick(R.id.yes_btn);

        assertTrue(add.isFinishing());
        assertEquals("Draft Deleted", toast());
        assertTrue(read("Drafts/d1").exists());
    }

    /** AddBlogActivity as WritingBlogActivity hands it back, with the image and all fields. */
    private AddBlogActivity fromWritingPage(String draftId) {
        return start(AddBlogActivity.class, extras("blog_content_key", HTML, "imageUri2", image,
                "title2", "Rainy days", "tags2", "weather", "draft_id2", draftId));
    }

    private AddBlogActivity openDraftFromList() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.nav_drafts);
        row(main.findViewById(R.id.recyclerView), 0).performClick();
        return follow(main, AddBlogActivity.class);
    }

    /**
     * Writes no draftCounter, so the model reads it as 0.
     */
    private void draft(String id, String uid, String title) {
        put("Drafts/" + id, "uid", uid, "draftId", id, "title", title, "blogContent", HTML,
                "draftImage", image, "tags", "weather", "date", "Mon, 1 Jan 2024", "time", "10:00 AM");
    }

    private static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    private static void dialogClick(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails rather than clicking a dialog that is already dismissed or never showed.
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), id);
    }
}
