/*
 * Hosts the rich-text editing screen for a blog body. It receives the image URI, title, tags,
 * existing HTML content and draft id as intent extras, and loads the content into the RichEditor.
 * It then sends the edited HTML and the other extras back to AddBlogActivity under new keys.
 * setupRichEditor must run before the content is set, because it assigns mEditor and wires the
 * toolbar, the seven-colour pad and the text-size bottom sheet. Toolbar toggles keep their on/off
 * state in Boolean fields. Both the done button and the back button go through returnToAddBlog,
 * which will not leave while the editor is empty.
 */
package com.melvavik.project.blogitpro.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.StatusBarSettings;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import jp.wasabeef.richeditor.RichEditor;

public class WritingBlogActivity extends AppCompatActivity {

    /**
     * Held once so that the listeners, dialogs and toasts built later all use this activity as
     * their context.
     */
    private final Context context = WritingBlogActivity.this;

    // Initialising RichEditor Here, Which we used for Writing Blogs
    private RichEditor mEditor;

    private ProgressDialog saveDraftProgressDialog, postBlogProgressDialog;
    /**
     * The image URI, title, tags and draft id are kept only so returnToAddBlog can pass them back;
     * blogContentString is the only one used to fill the editor.
     */
    private String imageUriString, titleString, tagsString, blogContentString, draftIdString;

    // Toggle states for [Background, Color Pad, Italic, Underline]
    public Boolean textBgBool = true, textColorPadBool, italicsBool = true, underlineBool = true;

    // Initiating layout for Setting Text Size
    public LinearLayout textSize1, textSize2, textSize3, textSize4;

    // Alert Dialog for Link, Audio, Quote, Document
    private AlertDialog dialogLink, dialogAudio, dialogQuote, dialogDocument;

    // BottomSheetDialog and View for choosing Text Size
    public BottomSheetDialog dialogOptions;
    public View viewOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing_blog);

        StatusBarSettings.preparation(WritingBlogActivity.this);

        findViewById(R.id.icon_back).setOnClickListener(view -> onBackPressed());

        // By Default Text Color Pad will be hide
        textColorPadBool = true;
        // textColorPadBool true means the pad is hidden and the next tap on the text-colour button
        // shows it; hiding the view here makes the screen match that starting state.
        findViewById(R.id.editor_text_colorpad).setVisibility(View.GONE);

        // Must run before the content is loaded below, since it is where mEditor is assigned.
        setupRichEditor();

        // The incoming keys differ from the ones written back in returnToAddBlog; for example
        // "title" comes in and "title2" goes out.
        imageUriString = getIntent().getStringExtra("imageUri");
        titleString = getIntent().getStringExtra("title");
        tagsString = getIntent().getStringExtra("tags");
        blogContentString = getIntent().getStringExtra("content");
        draftIdString = getIntent().getStringExtra("draft_id");

        // Non-empty content, such as a reopened draft, is rendered as HTML in the editor;
        // otherwise the editor is set to an empty string.
        if (!blogContentString.equals("")) {
            mEditor.setHtml(blogContentString);
        } else {
            mEditor.setHtml("");
        }

        // Done and back share returnToAddBlog, so both leave the screen only when there is
        // content.
        findViewById(R.id.btn_done_writing_blog).setOnClickListener(view -> returnToAddBlog());
    }

    // Method to send content to AddBlogActivity and to return
    // to AddBlogActivity
    private void returnToAddBlog() {
        // Only the editor's HTML is checked; when it is an empty string the user stays on this
        // screen and sees a toast instead.
        String blogContent = mEditor.getHtml();
        if (!blogContent.isEmpty()) {
            // A new AddBlogActivity is started with the content and each incoming extra under a
            // key ending in 2. This screen is then finished so it leaves the back stack.
            Intent intent = new Intent(context, AddBlogActivity.class);
            intent.putExtra("blog_content_key", blogContent);
            intent.putExtra("imageUri2", imageUriString);
            intent.putExtra("title2", titleString);
            intent.putExtra("tags2", tagsString);
            intent.putExtra("draft_id2", draftIdString);

            startActivity(intent);
            finish();
        } else {
            showToast("Blog is Empty");
        }
    }

    // Method to initialise RichEditor with properties
    private void setupRichEditor() {
        mEditor = findViewById(R.id.editor);
        // Fixed starting height of 600 and font size 14 for the editor view and its content.
        mEditor.setEditorHeight(600);
        mEditor.setFontSize(14);
        mEditor.setEditorFontSize(14);
        mEditor.setEditorBackgroundColor(ResourcesCompat.getColor(getApplication().getResources(),
                R.color.background_color, null));
        mEditor.setTextColor(ResourcesCompat.getColor(getApplication().getResources(),
                R.color.editor_color_black, null));
        // Marks the first colour dot as chosen, which matches the black text colour set just
        // above, because color1 also maps to editor_color_black.
        setOtherDotsInvisible("1");
        mEditor.setPlaceholder("Write Something here...");

        // Setting All the buttons of editor and performing on_click on them
        setOnClickOnEditorButton();

        // Setting on_click on Color Pad to choose text color
        setOnClickOnTextColorSelected();

        // Bottom Sheet Dialog for choosing [Sizes of Text]
        dialogOptions = new BottomSheetDialog(context);
        // Inflated once here and reused: showTextSizeBottomSheet only attaches listeners to these
        // four rows and shows the same dialog again.
        viewOptions = getLayoutInflater().inflate(R.layout.layout_bottomsheet_text_size, null);
        dialogOptions.setContentView(viewOptions);
        textSize1 = viewOptions.findViewById(R.id.textSize1);
        textSize2 = viewOptions.findViewById(R.id.textSize2);
        textSize3 = viewOptions.findViewById(R.id.textSize3);
        textSize4 = viewOptions.findViewById(R.id.textSize4);
    }

    // Selecting text color on click on color pad
    private void setOnClickOnTextColorSelected() {
        // Each of the seven swatches sets the text colour from a colour resource and passes its
        // own number to setOtherDotsInvisible, so swatch N lights dot N; for example, color4
        // applies editor_color_green and shows dot4.
        findViewById(R.id.color1).setOnClickListener(view -> {
            mEditor.setTextColor(ResourcesCompat.getColor(getApplication().getResources(),
                    R.color.editor_color_black, null));
            setOtherDotsInvisible("1");
        });

        findViewById(R.id.color2).setOnClickListener(view -> {
            mEditor.setTextColor(ResourcesCompat.getColor(getApplication().getResources(),
                    R.color.editor_color_gray, null));
            setOtherDotsInvisible("2");
        });

        findViewById(R.id.color3).setOnClickListener(view -> {
            mEditor.setTextColor(ResourcesCompat.getColor(getApplication().getResources(),
                    R.color.editor_color_dark_blue, null));
            setOtherDotsInvisible("3");
        });

        findViewById(R.id.color4).setOnClickListener(view -> {
            mEditor.setTextColor(ResourcesCompat.getColor(getApplication().getResources(),
                    R.color.editor_color_green, null));
            setOtherDotsInvisible("4");
        });

        findViewById(R.id.color5).setOnClickListener(view -> {
            mEditor.setTextColor(ResourcesCompat.getColor(getApplication().getResources(),
                    R.color.editor_color_yellow, null));
            setOtherDotsInvisible("5");
        });

        findViewById(R.id.color6).setOnClickListener(view -> {
            mEditor.setTextColor(ResourcesCompat.getColor(getApplication().getResources(),
                    R.color.editor_color_red, null));
            setOtherDotsInvisible("6");
        });

        findViewById(R.id.color7).setOnClickListener(view -> {
            mEditor.setTextColor(ResourcesCompat.getColor(getApplication().getResources(),
                    R.color.editor_color_pink, null));
            setOtherDotsInvisible("7");
        });
    }

    // Making Selected Color Dot Visible while others dot invisible
    private void setOtherDotsInvisible(String s) {
        // All seven dots are hidden first, so at most one is visible after the switch below.
        findViewById(R.id.dot1).setVisibility(View.GONE);
        findViewById(R.id.dot2).setVisibility(View.GONE);
        findViewById(R.id.dot3).setVisibility(View.GONE);
        findViewById(R.id.dot4).setVisibility(View.GONE);
        findViewById(R.id.dot5).setVisibility(View.GONE);
        findViewById(R.id.dot6).setVisibility(View.GONE);
        findViewById(R.id.dot7).setVisibility(View.GONE);

        // A value outside "1" to "7" matches no case and leaves every dot hidden.
        switch (s) {
            case "1":
                findViewById(R.id.dot1).setVisibility(View.VISIBLE);
                break;
            case "2":
                findViewById(R.id.dot2).setVisibility(View.VISIBLE);
                break;
            case "3":
                findViewById(R.id.dot3).setVisibility(View.VISIBLE);
                break;
            case "4":
                findViewById(R.id.dot4).setVisibility(View.VISIBLE);
                break;
            case "5":
                findViewById(R.id.dot5).setVisibility(View.VISIBLE);
                break;
            case "6":
                findViewById(R.id.dot6).setVisibility(View.VISIBLE);
                break;
            case "7":
                findViewById(R.id.dot7).setVisibility(View.VISIBLE);
                break;
        }
    }

    // Method for Performing on click on Rich Editor's Buttons
    private void setOnClickOnEditorButton() {
        // Undo, redo, bold, italic and underline call straight into RichEditor with no local
        // state.
        findViewById(R.id.editor_undo).setOnClickListener(view -> mEditor.undo());

        findViewById(R.id.editor_redo).setOnClickListener(view -> mEditor.redo());

        findViewById(R.id.editor_bold).setOnClickListener(view -> mEditor.setBold());

        findViewById(R.id.editor_italics).setOnClickListener(view -> mEditor.setItalic());

        findViewById(R.id.editor_underline).setOnClickListener(view -> mEditor.setUnderline());

        // On click it toggles [Background color] and [No Background color / White background]
        findViewById(R.id.editor_background_color).setOnClickListener(view -> {
            // textBgBool true means no highlight is active. This tap selects the button, applies
            // the yellow text background and flips the flag. The next tap restores
            // background_color, which is also the editor's own background, so the highlight no
            // longer shows.
            if (textBgBool) {
                findViewById(R.id.editor_background_color).setSelected(true);
                mEditor.setTextBackgroundColor(ResourcesCompat.getColor(getApplication().getResources(),
                        R.color.yellow, null));
                textBgBool = false;
            } else {
                findViewById(R.id.editor_background_color).setSelected(false);
                mEditor.setTextBackgroundColor(ResourcesCompat.getColor(getApplication().getResources(),
                        R.color.background_color, null));
                textBgBool = true;
            }
        });

        // It toggles Color Pad between [Visible] and [Invisible]
        findViewById(R.id.editor_textcolor).setOnClickListener(view -> {
            // The same pattern as the highlight: true means hidden, so the first tap after
            // onCreate shows the pad and selects the button, and the second tap hides it again.
            if (textColorPadBool) {
                findViewById(R.id.editor_textcolor).setSelected(true);
                findViewById(R.id.editor_text_colorpad).setVisibility(View.VISIBLE);
                textColorPadBool = false;
            } else {
                findViewById(R.id.editor_textcolor).setSelected(false);
                findViewById(R.id.editor_text_colorpad).setVisibility(View.GONE);
                textColorPadBool = true;
            }
        });

        // It will call a method which will provide Bottom Sheet Dialog box
        // to choose [Sizes of Text]
        findViewById(R.id.editor_textsize).setOnClickListener(view -> {
            // The sheet and its rows were built in setupRichEditor, so this only needs those
            // fields to be set already.
            showTextSizeBottomSheet();
        });

        // Opens the title-and-link dialog; the link is inserted only from its Done button.
        findViewById(R.id.editor_link).setOnClickListener(view -> addLinkDialog());

        findViewById(R.id.editor_bullets).setOnClickListener(view -> mEditor.setBullets());

        findViewById(R.id.editor_numbers).setOnClickListener(view -> mEditor.setNumbers());
    }

    // Method to show and Perform operations for changing Text Size to Normal, Small, Very Small, & Big
    private void showTextSizeBottomSheet() {
        // Listeners are set again on each call, and each one replaces the previous one on the same
        // row, so opening the sheet many times does not stack handlers.
        textSize1.setOnClickListener(view -> {
            // Exactly one row is marked selected, and since the same row views are reused, the
            // sheet still highlights the last chosen size the next time it opens.
            textSize1.setSelected(true);
            textSize2.setSelected(false);
            textSize3.setSelected(false);
            textSize4.setSelected(false);

            // Rows 1 to 4 pass 20, 17, 15 and 13 to setFontSize, and the sheet closes right after
            // the choice.
            mEditor.setFontSize(20);
            dialogOptions.dismiss();
        });

        textSize2.setOnClickListener(view -> {
            textSize1.setSelected(false);
            textSize2.setSelected(true);
            textSize3.setSelected(false);
            textSize4.setSelected(false);

            mEditor.setFontSize(17);
            dialogOptions.dismiss();
        });

        textSize3.setOnClickListener(view -> {
            textSize1.setSelected(false);
            textSize2.setSelected(false);
            textSize3.setSelected(true);
            textSize4.setSelected(false);

            mEditor.setFontSize(15);
            dialogOptions.dismiss();
        });

        textSize4.setOnClickListener(view -> {
            textSize1.setSelected(false);
            textSize2.setSelected(false);
            textSize3.setSelected(false);
            textSize4.setSelected(true);

            mEditor.setFontSize(13);
            dialogOptions.dismiss();
        });
        // Shown after the listeners are in place, so the first tap is already handled.
        dialogOptions.show();
    }

    // Adding [Link and Title] dialog to Initialise and Add Links to our blogs
    private void addLinkDialog() {
        // Built once and kept in dialogLink, so later calls only show it again; this is why both
        // buttons clear the two fields before dismissing.
        if (dialogLink == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_editor,
                    findViewById(R.id.layoutDeleteNoteContainer)
            );
            builder.setView(view);

            dialogLink = builder.create();
            if (dialogLink.getWindow() != null) {
                // A transparent window lets the layout's own background show instead of the
                // default dialog frame.
                dialogLink.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // text2 is made visible here to hold the link, while text1 holds the title.
            view.findViewById(R.id.text2).setVisibility(View.VISIBLE);

            ImageView imageView = view.findViewById(R.id.image);
            TextView title = view.findViewById(R.id.title);
            TextView text1 = view.findViewById(R.id.text1);
            TextView text2 = view.findViewById(R.id.text2);
            TextView yesBtn = view.findViewById(R.id.yes_btn);
            TextView noBtn = view.findViewById(R.id.no_btn);

            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.icon_edit_link, null));
            title.setText("Link");
            text1.setHint("Title");
            text2.setHint("Link");

            yesBtn.setText("Done");
            noBtn.setText("Cancel");

            yesBtn.setOnClickListener(view1 -> {

                String textTitle = text1.getText().toString().trim();
                String textLink = text2.getText().toString().trim();

                // An empty link inserts nothing but still clears the fields and closes the dialog.
                // With a link but no title, the link text is the link itself; for example, link
                // "L" with a blank title inserts a link that reads "L".
                if (TextUtils.isEmpty(textLink)) {
                    showToast("Can't add empty link");
                } else if (TextUtils.isEmpty(textTitle)) {
                    mEditor.insertLink(textLink, textLink);
                } else {
                    mEditor.insertLink(textLink, textTitle);
                }
                // Cleared so the reused dialog opens empty next time.
                text1.setText("");
                text2.setText("");

                dialogLink.dismiss();
            });

            // Cancel clears both fields for the same reason, without inserting anything.
            noBtn.setOnClickListener(view1 -> {
                text1.setText("");
                text2.setText("");

                dialogLink.dismiss();
            });
        }
        dialogLink.show();
    }

    // Method to initiate a Toast with a context and message passed.
    private void showToast(String s) {
        // Short toast shown with the activity context.
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back leaves the screen only when returnToAddBlog starts
        // AddBlogActivity and finishes; with an empty editor it only shows the toast.
        returnToAddBlog();
    }
}
