/*
 * Read-only preview of a blog that AddBlogActivity hands over in rb_* extras. onCreate copies each
 * extra into a field before filling the views, because onBackPressed needs the same five values to
 * rebuild the editor. Both the system back and the icon_back button go through onBackPressed, so
 * every exit returns to a new AddBlogActivity.
 */
package com.melvavik.project.blogitpro.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.StatusBarSettings;

/**
 * Shows the blog as AddBlogActivity handed it over. Leaving rebuilds AddBlogActivity with the same
 * values, since that screen finished when this one opened.
 */
public class PreviewActivity extends AppCompatActivity {

    private final Context context = this;

    private String imageUriString, contentString, titleString, tagsString, draftIdString;

    private ImageView previewImage;
    private TextView previewTitle, previewTags, previewContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        init();

        imageUriString = getIntent().getStringExtra("rb_imageUri");
        contentString = getIntent().getStringExtra("rb_content");
        titleString = getIntent().getStringExtra("rb_title");
        tagsString = getIntent().getStringExtra("rb_tags");
        draftIdString = getIntent().getStringExtra("rb_draft_id");

        // rb_imageUri must be present, because Uri.parse does not accept null.
        previewImage.setImageURI(Uri.parse(imageUriString));
        previewTitle.setText(titleString);
        previewTags.setText(tagsString);
        // The content is decoded twice. The first fromHtml turns escaped entities such as
        // &lt;b&gt; into literal tag text, and the second renders those tags as styling.
        previewContent.setText(Html.fromHtml(Html.fromHtml(contentString).toString()));
    }

    private void init() {
        StatusBarSettings.preparation(this);

        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());

        previewImage = findViewById(R.id.preview_image);
        previewTitle = findViewById(R.id.preview_title);
        previewTags = findViewById(R.id.preview_tags);
        previewContent = findViewById(R.id.preview_content);
    }

    @Override
    public void onBackPressed() {
        // The same extras WritingBlogActivity sends back, so AddBlogActivity takes the
        // passed-in-content path.
        Intent intent = new Intent(context, AddBlogActivity.class);
        intent.putExtra("blog_content_key", contentString);
        intent.putExtra("imageUri2", imageUriString);
        intent.putExtra("title2", titleString);
        intent.putExtra("tags2", tagsString);
        intent.putExtra("draft_id2", draftIdString);
        startActivity(intent);
        // finish() keeps this preview from staying on the stack under the rebuilt editor.
        finish();
    }
}
