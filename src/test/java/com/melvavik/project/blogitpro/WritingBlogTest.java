/*
 * Robolectric tests of composing a blog. AddBlogActivity holds the image, title, tags and content,
 * WritingBlogActivity edits content in a WebView editor, and PreviewActivity shows the result.
 * Tests move between these screens by following each launched Intent. The helpers below act as
 * Android would: the editor page finishing its load, the editor posting its HTML through a
 * callback URL, and camera or gallery results passing through ImagePickerActivity back to the
 * form. Native graphics mode gives bitmaps real sizes and lets them be compressed to PNG files and
 * decoded again.
 */
package com.melvavik.project.blogitpro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.karumi.dexter.DexterActivity;
import com.melvavik.project.blogitpro.Activity.AddBlogActivity;
import com.melvavik.project.blogitpro.Activity.ImagePickerActivity;
import com.melvavik.project.blogitpro.Activity.MainActivity;
import com.melvavik.project.blogitpro.Activity.PreviewActivity;
import com.melvavik.project.blogitpro.Activity.WritingBlogActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-6 and 12: a new blog, its image, the writing page, preview, the checks and the terms. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritingBlogTest extends AppTest {

    @Test
    public void newBlogOpensBlank() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.btn_new_blog);
        AddBlogActivity add = follow(main, AddBlogActivity.class);

        // The three fields are joined, so any non-empty field fails the check.
        assertEquals("", text(add, R.id.blog_title) + text(add, R.id.tags) + text(add, R.id.blog_content));
        click(add, R.id.go_to_writing_page);
        // The writing page is started with an empty content extra.
        assertEquals("", follow(add, WritingBlogActivity.class).getIntent().getStringExtra("content"));
    }

    @Test
    public void blogImageIsCroppedTo16By9AndShown() throws IOException {
        AddBlogActivity add = newBlog();
        pickImage(add, R.id.btn_camera, photo(2000, 2000));
        // A 2000 by 2000 photo is shown at 1000 by 563, which is 16:9 at width 1000: 1000 times 9
        // over 16 is 562.5, rounded up.
        assertShown(add, 1000, 563);

        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // This writes a real PNG that the gallery branch must decode from disk.
            Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery path returns a file Uri; the 1600 square keeps its width and is cut to 1600
        // times 9 over 16, which is 900 high.
        pickImage(add, R.id.btn_gallery, new Intent().setData(Uri.fromFile(picture)));
        assertShown(add, 1600, 900);
    }

    @Test
    public void refusedPermissionOnlyToasts() {
        AddBlogActivity add = newBlog();
        // No permission is granted in this test, so tapping the image makes Dexter launch its own
        // activity to ask.
        click(add, R.id.add_blog_image);
        DexterActivity dexter = follow(add, DexterActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        // Every requested permission is answered as denied, in the same order Dexter asked for
        // them.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        idle();

        assertEquals("Permission Denied...", toast());
        // A denial must not open the camera-or-gallery sheet.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void writingPageReturnsTheContentWithTheOtherFieldsKept() {
        AddBlogActivity add = newBlog();
        type(add, R.id.blog_title, "Rain");
        type(add, R.id.tags, "weather");
        click(add, R.id.go_to_writing_page);
        WritingBlogActivity writing = follow(add, WritingBlogActivity.class);

        click(writing, R.id.btn_done_writing_blog);
        // Done with nothing written only shows a toast, and back then starts no activity either.
        assertEquals("Blog is Empty", toast());
        writing.onBackPressed();
        assertNull(shadowOf(writing).getNextStartedActivity());

        edit(writing, "<b>Soft</b> rain");
        writing.onBackPressed();
        add = follow(writing, AddBlogActivity.class);
        // The form shows the content with its HTML tags stripped, and the title and tags typed
        // earlier are still there.
        assertEquals("Soft rain", text(add, R.id.blog_content));
        assertEquals("Rain weather", text(add, R.id.blog_title) + " " + text(add, R.id.tags));

        click(add, R.id.go_to_writing_page);
        writing = follow(add, WritingBlogActivity.class);
        // Done with no new edits returns the same content, so the writing page must have been
        // given the earlier HTML.
        click(writing, R.id.btn_done_writing_blog);
        assertEquals("Soft rain", text(follow(writing, AddBlogActivity.class), R.id.blog_content));
    }

    @Test
    public void editorToolsReachTheEditorAndShowTheirState() {
        WritingBlogActivity writing = writingPage();
        WebView editor = loaded(writing);

        // tools and calls are parallel arrays: the tool at index i must evaluate RE.<call>() in
        // the editor, checked against the last script the WebView ran.
        int[] tools = {R.id.editor_bold, R.id.editor_italics, R.id.editor_underline, R.id.editor_undo,
                R.id.editor_redo, R.id.editor_bullets, R.id.editor_numbers};
        String[] calls = {"setBold", "setItalic", "setUnderline", "undo", "redo", "setBullets", "setNumbers"};
        for (int i = 0; i < tools.length; i++) {
            click(writing, tools[i]);
            assertEquals("javascript:RE." + calls[i] + "();", shadowOf(editor).getLastEvaluatedJavascript());
        }

        View highlight = writing.findViewById(R.id.editor_background_color);
        click(writing, R.id.editor_background_color);
        // The highlight button toggles its selected state on each tap.
        assertTrue(highlight.isSelected());
        click(writing, R.id.editor_background_color);
        assertFalse(highlight.isSelected());

        View pad = writing.findViewById(R.id.editor_text_colorpad);
        assertEquals(View.GONE, pad.getVisibility());
        click(writing, R.id.editor_textcolor);
        assertTrue(writing.findViewById(R.id.editor_textcolor).isSelected());
        assertEquals(View.VISIBLE, pad.getVisibility());
        int[] colours = {R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6, R.id.color7};
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5, R.id.dot6, R.id.dot7};
        // Colours are tapped from last to first, and after each tap only the dot at that index may
        // be visible, so a dot left over from the previous tap fails the check.
        for (int colour = 6; colour >= 0; colour--) {
            click(writing, colours[colour]);
            for (int dot = 0; dot < dots.length; dot++) {
                assertEquals(dot == colour, writing.findViewById(dots[dot]).getVisibility() == View.VISIBLE);
            }
        }
        // A second tap on the text colour button hides the pad again.
        click(writing, R.id.editor_textcolor);
        assertEquals(View.GONE, pad.getVisibility());
    }

    @Test
    public void textSizeSheetSelectsARowAndLinkDialogRefusesAnEmptyLink() {
        WritingBlogActivity writing = writingPage();
        WebView editor = loaded(writing);

        click(writing, R.id.editor_textsize);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The third size row maps to font size 15 in the editor; choosing it selects that row,
        // clears the first and closes the sheet.
        click(sheet.getWindow().getDecorView(), R.id.textSize3);
        assertTrue(sheet.findViewById(R.id.textSize3).isSelected());
        assertFalse(sheet.findViewById(R.id.textSize1).isSelected());
        assertFalse(sheet.isShowing());
        assertEquals("javascript:RE.setFontSize('15');", shadowOf(editor).getLastEvaluatedJavascript());

        click(writing, R.id.editor_link);
        Dialog link = ShadowDialog.getLatestDialog();
        // Only text1 is filled; with text2 empty the link is refused, the dialog closes and no new
        // script reaches the editor.
        type(link, R.id.text1, "Home");
        click(link.getWindow().getDecorView(), R.id.yes_btn);
        assertEquals("Can't add empty link", toast());
        assertFalse(link.isShowing());
        assertEquals("javascript:RE.setFontSize('15');", shadowOf(editor).getLastEvaluatedJavascript());

        click(writing, R.id.editor_link);
        // The same Dialog object is typed into again, so this expects the activity to show its one
        // link dialog again; only the start of the insertLink call is checked.
        type(link, R.id.text2, "https://example.org");
        click(link.getWindow().getDecorView(), R.id.yes_btn);
        assertTrue(shadowOf(editor).getLastEvaluatedJavascript().contains("RE.insertLink('https://example.org'"));
    }

    @Test
    public void previewNeedsImageContentTitleAndTagsInOrderAndLeavingRebuildsTheForm() {
        AddBlogActivity add = newBlog();
        // Preview checks the image, then content, then title, then tags; the save checks in the
        // next test put title before content.
        click(add, R.id.preview_draft);
        assertEquals("Select a Blog Image", toast());
        pickImage(add, R.id.btn_camera, photo(320, 180));
        click(add, R.id.preview_draft);
        assertEquals("Blog is empty", toast());
        // write replaces add with the form that Done relaunches, so later taps go to that new
        // activity.
        add = write(add, "<b>Soft</b> rain");
        click(add, R.id.preview_draft);
        assertEquals("Enter Title", toast());
        type(add, R.id.blog_title, "Rain");
        click(add, R.id.preview_draft);
        assertEquals("Enter tags", toast());
        type(add, R.id.tags, "weather");
        click(add, R.id.preview_draft);

        PreviewActivity preview = follow(add, PreviewActivity.class);
        assertEquals("Rain weather Soft rain", text(preview, R.id.preview_title) + " "
                + text(preview, R.id.preview_tags) + " " + text(preview, R.id.preview_content));
        // Back from preview relaunches the form with every field and the 320 by 180 image
        // restored; that image is already 16:9, so cropping keeps its size.
        click(preview, R.id.icon_back);
        add = follow(preview, AddBlogActivity.class);
        assertEquals("Rain weather Soft rain", text(add, R.id.blog_title) + " "
                + text(add, R.id.tags) + " " + text(add, R.id.blog_content));
        assertShown(add, 320, 180);
    }

    @Test
    public void checksBeforeSavingComeInOrderImageTitleContentTags() {
        AddBlogActivity add = newBlog();
        // Saving checks image, title, content and tags in that order, and each step here fills
        // only the field the last toast named.
        click(add, R.id.save_or_upload_blog);
        assertEquals("Please select blog image...", toast());
        pickImage(add, R.id.btn_camera, photo(320, 180));
        click(add, R.id.save_or_upload_blog);
        assertEquals("Subtitle is empty", toast());
        type(add, R.id.blog_title, "Rain");
        click(add, R.id.save_or_upload_blog);
        assertEquals("Blog is empty", toast());
        add = write(add, "<b>Soft</b> rain");
        click(add, R.id.save_or_upload_blog);
        assertEquals("Please add Tags", toast());
        type(add, R.id.tags, "weather");
        click(add, R.id.save_or_upload_blog);

        // With every field filled, saving opens the upload confirm dialog titled Upload.
        Dialog upload = ShadowDialog.getLatestDialog();
        assertTrue(upload.isShowing());
        assertEquals("Upload", text(upload.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void blogContentKeyOpensADraftOrTakesTheWrittenContent() {
        put("Drafts/d1", "uid", ME, "draftId", "d1", "title", "Half done", "blogContent", "<b>Hi</b> there",
                "draftImage", "file:///none.jpg", "tags", "t", "date", "d", "time", "t");
        // With this key value and dId, the form loads draft d1 from the database and shows its
        // content without tags.
        AddBlogActivity draft = start(AddBlogActivity.class, extras("blog_content_key", "passForInfo*65_", "dId", "d1"));
        assertEquals("Half done t Hi there", text(draft, R.id.blog_title) + " " + text(draft, R.id.tags)
                + " " + text(draft, R.id.blog_content));
        click(draft, R.id.go_to_writing_page);
        Intent toWriting = shadowOf(draft).getNextStartedActivity();
        // The writing page gets the draft's raw HTML and its id.
        assertEquals("<b>Hi</b> there", toWriting.getStringExtra("content"));
        assertEquals("d1", toWriting.getStringExtra("draft_id"));

        // Here the key carries HTML-escaped content: the form shows it unescaped with tags
        // stripped, the writing page gets the escaped string unchanged, and the *2 extras carry
        // the other fields and the draft id.
        AddBlogActivity written = start(AddBlogActivity.class, extras("blog_content_key", "&lt;i&gt;So&lt;/i&gt; on",
                "imageUri2", "", "title2", "T", "tags2", "g", "draft_id2", "d1"));
        assertEquals("T g So on", text(written, R.id.blog_title) + " " + text(written, R.id.tags)
                + " " + text(written, R.id.blog_content));
        click(written, R.id.go_to_writing_page);
        toWriting = shadowOf(written).getNextStartedActivity();
        assertEquals("&lt;i&gt;So&lt;/i&gt; on", toWriting.getStringExtra("content"));
        assertEquals("d1", toWriting.getStringExtra("draft_id"));
    }

    @Test
    public void ugcTermsDialogOpensAndCloses() {
        AddBlogActivity add = newBlog();
        click(add, R.id.ugc_terms);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // Yes closes the terms dialog.
        click(terms.getWindow().getDecorView(), R.id.yes_btn);
        assertFalse(terms.isShowing());
    }

    private static AddBlogActivity newBlog() {
        // Starts the form directly with the fixed blog_content_key value these tests use for a
        // fresh form.
        return start(AddBlogActivity.class, extras("blog_content_key", "@no67_*"));
    }

    private static WritingBlogActivity writingPage() {
        AddBlogActivity add = newBlog();
        click(add, R.id.go_to_writing_page);
        return follow(add, WritingBlogActivity.class);
    }

    /** The editor's page finishes loading, as Android reports it, and the calls made before run. */
    private static WebView loaded(WritingBlogActivity writing) {
        WebView editor = writing.findViewById(R.id.editor);
        // The client's onPageFinished, given the editor's asset page URL, is what marks the editor
        // ready.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        // Idling a second of looper time lets calls posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return editor;
    }

    /** The editor's page reports its HTML as Android's WebView would: through its client. */
    private static void edit(WritingBlogActivity writing, String html) {
        WebView editor = writing.findViewById(R.id.editor);
        // The HTML is URL-encoded into a re-callback URL and handed to the client, which takes
        // that scheme as the editor's content report.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    /** Writes html on the writing page and comes back with Done. */
    private static AddBlogActivity write(AddBlogActivity add, String html) {
        click(add, R.id.go_to_writing_page);
        WritingBlogActivity writing = follow(add, WritingBlogActivity.class);
        edit(writing, html);
        click(writing, R.id.btn_done_writing_blog);
        return follow(writing, AddBlogActivity.class);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static Intent photo(int width, int height) {
        // The camera answer carries the bitmap in the data extra, so no file is needed.
        return new Intent().putExtra("data", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    private static void assertShown(AddBlogActivity add, int width, int height) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) add.findViewById(R.id.add_blog_image)).getDrawable()).getBitmap();
        // Width and height are compared as one string, so a failure shows both.
        assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
    }

    /** Grants both permissions, taps the image and a sheet button; camera or gallery answers the picker. */
    private static void pickImage(AddBlogActivity add, int button, Intent picked) {
        // Granting both up front means no Dexter permission screen has to be answered.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(add, R.id.add_blog_image);
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.getWindow().getDecorView(), button);
        // Choosing a button closes the sheet before the picker starts.
        assertFalse(sheet.isShowing());
        ImagePickerActivity picker = follow(add, ImagePickerActivity.class);
        // The picker's outgoing camera or gallery Intent is answered with RESULT_OK and picked.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // The picker's own result then goes back to the form as the answer to the Intent that
        // started the picker.
        shadowOf(add).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Idling lets the form decode and show the image before the caller asserts.
        idle();
    }
}
