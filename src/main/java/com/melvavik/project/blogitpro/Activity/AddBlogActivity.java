/*
 * Lets a signed-in user set a blog's image, title and tags, shows its content rendered from HTML,
 * and then either publishes it under the Posts database node or saves it under Drafts, uploading
 * the image to Firebase Storage first in both cases. onCreate reads the blog_content_key extra to
 * pick one of three entry modes: load a stored draft, start empty, or treat the extra itself as
 * the content and read image, title, tags and draft id from further extras. Shared fields such as
 * selectedImageUri, blogContent, DRAFT_ID and readInfoOfDraft carry state between click handlers
 * and chained callbacks. Each save runs in order: image upload, then a read of the user's node,
 * then the database write, with a non-cancelable progress dialog open until the last callback
 * dismisses it.
 */
package com.melvavik.project.blogitpro.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.melvavik.project.blogitpro.R;
import com.melvavik.project.blogitpro.Utils.StatusBarSettings;
import com.melvavik.project.blogitpro.Utils.ValueListeners;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class AddBlogActivity extends AppCompatActivity {


    /**
     * Held so that lambdas and anonymous listeners below can pass the activity as a Context
     * without qualifying this.
     */
    private final Context context = this;

    /**
     * Each dialog is built on first use and kept, so later calls only show it again with the
     * listeners wired when it was built.
     */
    private AlertDialog dialogDelete, dialogUploadBlog, dialogUgcTerms;

    /**
     * passForEntry holds the entry mode or the content itself; DRAFT_ID names the draft being
     * edited and is empty when none is linked; readInfoOfDraft is the draft id read from the
     * intent, and only its emptiness decides whether saving updates a draft or creates one.
     */
    private String saveCurrentDate, saveCurrentTime, blogTitle,blogTags,currentUserId, blogContent, postRandomName, draftRandomName,
            passForEntry, selectedImagePath, DRAFT_ID, readInfoOfDraft;

    /**
     * The chosen image, either from the picker or from a stored draft; null means no image, which
     * blocks preview.
     */
    private Uri selectedImageUri;
    /**
     * Request code matched in onActivityResult for both camera and gallery picks.
     */
    public static final int REQUEST_IMAGE = 100;

    /**
     * countDrafts receives the child count of the whole Drafts node and is written into a new
     * draft as draftCounter.
     */
    private long countDrafts = 0, countPosts = 0;

    /**
     * Storage folders for post and draft images; file names are built on each save from uid, date
     * and time.
     */
    private StorageReference postImageRef, draftImageRef;
    private FirebaseAuth mAuth;
    private DatabaseReference usersRef, postRef, draftRef;
    private ProgressDialog blogUploadProgressDialog, saveDraftProgressDialog, saveDraftChangesProgressDialog;
    private ProgressBar blog_image_progressBar;
    private ImageView blogImageIv, previewDraft;
    private EditText blogTitleEt, blogTagsEt;
    private TextView blogContentTv;
    /**
     * Collects the database listener added for a loaded draft so onDestroy can detach it.
     */
    private final ValueListeners listeners = new ValueListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up views with findViewById.
        setContentView(R.layout.activity_add_blog);

        //init
        init();
        // Reset before any extra is read, so every mode starts from no image, no content and no
        // linked draft; an empty readInfoOfDraft makes storeDraftImageToStorage create a new
        // draft.
        selectedImagePath = null;
        selectedImageUri = null;
        DRAFT_ID = "";
        blogContent = "";
        readInfoOfDraft = "";

        //get data from other activity which want to go to write new blog like(make uri, content, title etc)
        passForEntry = getIntent().getStringExtra("blog_content_key");
        // The blog_content_key extra must be present: the exact value passForInfo*65_ opens a
        // stored draft, @no67_* starts a new blog, and any other string is the blog content
        // itself.
        if (passForEntry.equals("passForInfo*65_")) {           //replace with draft information...
            // Just after init the text fields are normally empty and selectedImageUri was set to
            // null above, so this usually hides preview; the draft's values arrive later, when the
            // listener from loadDataFromDraft fires.
            if (TextUtils.isEmpty(blogTitleEt.getText().toString().trim())
                    && TextUtils.isEmpty(blogContentTv.getText().toString().trim())
                    && TextUtils.isEmpty(blogTagsEt.getText().toString().trim())
                    && selectedImageUri == null) {

                previewDraft.setVisibility(View.GONE);
            }
            else {
                previewDraft.setVisibility(View.VISIBLE);
            }
            // The dId extra names the draft; keeping it in readInfoOfDraft makes a later save
            // update that draft instead of creating a new one.
            readInfoOfDraft = getIntent().getStringExtra("dId");
            loadDataFromDraft();
        }
        // In this mode validateBlogInfo reports the blog as empty, whatever the content view
        // shows.
        if (passForEntry.equals("@no67_*")) {                   //write new new Blog
            blogContent = "";
        }
        // Here passForEntry is the blog body itself, kept raw in blogContent so it can be handed
        // to the preview and writing screens and saved unchanged.
        if (!passForEntry.equals("@no67_*") && !passForEntry.equals("passForInfo*65_")) {         //blog content was passed in
            if (TextUtils.isEmpty(blogTitleEt.getText().toString().trim())
                    && TextUtils.isEmpty(blogContentTv.getText().toString().trim())
                    && TextUtils.isEmpty(blogTagsEt.getText().toString().trim())
                    && selectedImageUri == null) {

                previewDraft.setVisibility(View.GONE);
            }
            else {
                previewDraft.setVisibility(View.VISIBLE);
            }
            blogContent = passForEntry;
        }

        //If blog content was passed in from the writing page
        if (!passForEntry.equals("@no67_*") && !passForEntry.equals("passForInfo*65_")) {

            //load already loaded data's and image
            String imageUri = getIntent().getStringExtra("imageUri2");
            // Restores image, title, tags and draft id from the imageUri2, title2, tags2 and
            // draft_id2 extras; an empty imageUri2 means no image, otherwise the Uri is reused and
            // its file path looked up again.
            if (!imageUri.equals("")) {
                selectedImageUri = Uri.parse(imageUri);
                blogImageIv.setImageURI(selectedImageUri);
                selectedImagePath = getPathFromUri(selectedImageUri);

            }
            else {
                blogImageIv.setImageURI(null);
                selectedImageUri = null;
                selectedImagePath = null;
            }
            String title = getIntent().getStringExtra("title2");
            blogTitleEt.setText(title);
            String tags = getIntent().getStringExtra("tags2");
            blogTagsEt.setText(tags);
            // Content is decoded twice: the inner fromHtml turns escaped entities into markup text
            // and the outer one renders that markup. For example, "&lt;b&gt;hi&lt;/b&gt;" first
            // becomes "<b>hi</b>" and then a bold "hi". blogContent keeps the raw string.
            Spanned html = Html.fromHtml(Html.fromHtml(blogContent).toString());
            blogContentTv.setText(html);
            // draft_id2 becomes both readInfoOfDraft and DRAFT_ID, so saving from this mode
            // updates that draft when the id is non-empty.
            readInfoOfDraft = getIntent().getStringExtra("draft_id2");
            DRAFT_ID = readInfoOfDraft;
        }

        // Checks run in order and stop at the first failure, each with its own toast; preview
        // needs image, content, title and tags all present.
        previewDraft.setOnClickListener(v -> {
            if (selectedImageUri == null) {
                showToast("Select a Blog Image");
                return;
            }
            if (TextUtils.isEmpty(blogContentTv.getText().toString())) {
                showToast("Blog is empty");
                return;
            }
            if (TextUtils.isEmpty(blogTitleEt.getText().toString())) {
                showToast("Enter Title");
                return;
            }
            if (TextUtils.isEmpty(blogTagsEt.getText().toString())) {
                showToast("Enter tags");
                return;
            }
            // The raw blogContent goes to the preview rather than the rendered text, together with
            // DRAFT_ID so the draft link is kept; this screen then finishes.
            Intent iPrev = new Intent(context, PreviewActivity.class);
            iPrev.putExtra("rb_imageUri", selectedImageUri.toString());
            iPrev.putExtra("rb_content", blogContent);
            iPrev.putExtra("rb_title", blogTitleEt.getText().toString());
            iPrev.putExtra("rb_tags", blogTagsEt.getText().toString());
            iPrev.putExtra("rb_draft_id", DRAFT_ID);
            startActivity(iPrev);
            finish();
        });

        // validateBlogInfo opens the save or upload dialog only when all its checks pass.
        findViewById(R.id.save_or_upload_blog).setOnClickListener(v -> validateBlogInfo());

        findViewById(R.id.ugc_terms).setOnClickListener(v -> showDialogUgcTerms());

        // Tapping the image asks for camera and external storage access together; the picker sheet
        // opens only when both are granted.
        blogImageIv.setOnClickListener(v -> Dexter.withActivity(AddBlogActivity.this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showOptionsCameraOrGallery();

                        }
                        else {
                            showToast("Permission Denied...");
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permission, PermissionToken token) {
                            // The request continues without showing the user any rationale.
                            token.continuePermissionRequest();
                    }
                }).check());

        // Hands the current image, content, title, tags and draft id to WritingBlogActivity, using
        // empty strings where nothing is set, then finishes this screen.
        findViewById(R.id.go_to_writing_page).setOnClickListener((v) -> {
            Intent intent = new Intent(context, WritingBlogActivity.class);

            //pass image uri, empty when none is selected

            if (selectedImageUri != null) {
                intent.putExtra("imageUri", selectedImageUri.toString());
            }
            else {
                intent.putExtra("imageUri", "");
            }

            //pass content, empty for a new blog

            if (!passForEntry.equals("@no67_*")) {
                // In draft mode or content mode the raw blogContent is sent; in the @no67_* mode
                // the content is always sent as empty.
                intent.putExtra("content", blogContent);
            }
            else {
                intent.putExtra("content", "");
            }

            //pass title

            if (!TextUtils.isEmpty(blogTitleEt.getText().toString())) {
                intent.putExtra("title", blogTitleEt.getText().toString());
            }
            else {
                intent.putExtra("title", "");
            }

            //pass tags

            if (!TextUtils.isEmpty(blogTagsEt.getText().toString())) {
                intent.putExtra("tags", blogTagsEt.getText().toString());
            }
            else {
                intent.putExtra("tags", "");
            }

            // DRAFT_ID is "" when no draft is linked.
            intent.putExtra("draft_id", DRAFT_ID);
            startActivity(intent);
            finish();
        });

        // Opens a confirmation first; the draft is removed only after Yes.
        findViewById(R.id.delete_blog).setOnClickListener(v -> {
            showDeleteDialog();
        });
    }

    /**
     * Shows a short UGC terms dialog whose single button only closes it.
     */
    private void showDialogUgcTerms() {
        if (dialogUgcTerms == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_ugc_terms_short, null);
            builder.setView(view);
            dialogUgcTerms = builder.create();
            if (dialogUgcTerms.getWindow() != null) {
                // Clears the default dialog window background so only the inflated layout draws.
                dialogUgcTerms.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            TextView yesBtn = view.findViewById(R.id.yes_btn);
            yesBtn.setOnClickListener(v -> dialogUgcTerms.dismiss());
        }
        dialogUgcTerms.show();
    }

    /**
     * Reads tags, title, blogContent and draftImage of the draft named by readInfoOfDraft into the
     * views and the shared fields.
     */
    private void loadDataFromDraft() {
        // The listener stays attached until this screen is destroyed, so every later change to
        // this draft on the server rewrites the fields on screen.
        listeners.add(draftRef.child(readInfoOfDraft), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing draft leaves the screen as it is.
                if (snapshot.exists()) {

                    // Each value is concatenated with "", so a missing child becomes the text
                    // "null" rather than a null reference.
                    for (DataSnapshot ds: snapshot.getChildren()) {
                        //get data

                        String content = "" + snapshot.child("blogContent").getValue(String.class);
                        String draftImage = "" + snapshot.child("draftImage").getValue(String.class);

                        //set data

                        blogTagsEt.setText("" + snapshot.child("tags").getValue(String.class));
                        blogTitleEt.setText("" + snapshot.child("title").getValue(String.class));
                        // Same double decoding as in onCreate, while blogContent keeps the raw
                        // stored string.
                        Spanned html = Html.fromHtml(Html.fromHtml(content).toString());
                        blogContentTv.setText(html);
                        // Picasso fetches the stored image address asynchronously and shows the
                        // placeholder until it arrives.
                        Picasso.get().load(draftImage).placeholder(R.drawable.temp_bg_rainbow).into(blogImageIv);
                        // Setting selectedImageUri and selectedImagePath from the stored address
                        // lets preview and validation treat the draft as having an image.
                        selectedImageUri = Uri.parse(draftImage);
                        selectedImagePath = getPathFromUri(selectedImageUri);
                        blogContent = content;
                        // DRAFT_ID links later preview, writing-page and delete actions to this
                        // draft.
                        DRAFT_ID = readInfoOfDraft;
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with listeners.add in loadDataFromDraft.
        listeners.removeAll();
    }

    /**
     * Binds views and Firebase references; the code that follows assumes these fields are set
     * before any click or callback runs.
     */
    private void init() {
        //init status bar settings....
        StatusBarSettings.preparation(this);
        
        //init ui
        findViewById(R.id.icon_back).setOnClickListener(v -> onBackPressed());
        mAuth = FirebaseAuth.getInstance();
        // A signed-in user is required here; the uid prefixes image names, post ids and draft ids
        // and keys the Users lookup.
        currentUserId = mAuth.getCurrentUser().getUid();

        // Users is only read to confirm the account's node exists; Posts and Drafts hold the
        // written records keyed by generated ids.
        usersRef = FirebaseDatabase.getInstance().getReference().child("Users");
        postRef = FirebaseDatabase.getInstance().getReference().child("Posts");
        draftRef = FirebaseDatabase.getInstance().getReference().child("Drafts");
        postImageRef = FirebaseStorage.getInstance().getReference().child("Post Images");
        draftImageRef = FirebaseStorage.getInstance().getReference().child("Draft Images");
        blog_image_progressBar = findViewById(R.id.blog_image_progress_bar);
        blogImageIv = findViewById(R.id.add_blog_image);
        blogTitleEt = findViewById(R.id.blog_title);
        blogTagsEt = findViewById(R.id.tags);
        blogContentTv = findViewById(R.id.blog_content);
        previewDraft = findViewById(R.id.preview_draft);
    }

//    camera intent for blog image
    private void launchCameraIntent() {
        // Option 0 with a locked 16:9 crop and a 1000 by 1000 cap on the result's width and
        // height; the outcome comes back through onActivityResult under REQUEST_IMAGE.
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);

        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 16);
        intent.putExtra("aspect_ratio_Y", 9);

        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

//    gallery intent for blog image
    private void launchGalleryIntent() {
        // Option 1 with the same 16:9 lock but no size cap.
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);

        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 16);
        intent.putExtra("aspect_ratio_Y", 9);

        startActivityForResult(intent, REQUEST_IMAGE);

    }

//    actually code which run after taking image from camera/gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_IMAGE are handled; other request codes pass through untouched.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The progress bar stays up until the image is decoded or an error is shown.
                blog_image_progressBar.setVisibility(View.VISIBLE);
                if (data != null) {
                    // The picker returns the chosen Uri in the path extra.
                    selectedImageUri = data.getParcelableExtra("path");
                    if (selectedImageUri == null) {
                        return;
                    }
                        // try-with-resources closes the stream on both success and exception; an
                        // exception's message is shown as a toast.
                        try (InputStream stream = getContentResolver().openInputStream(selectedImageUri)) {
                            //set in imageView
                            blogImageIv.setImageURI(selectedImageUri);

                            //Loading images and show images
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            // The decoded bitmap replaces what setImageURI drew just before.
                            blogImageIv.setImageBitmap(bitmap);

                            // selectedImagePath only has to be non-null for validateBlogInfo to
                            // accept the image.
                            selectedImagePath = getPathFromUri(selectedImageUri);
                            blog_image_progressBar.setVisibility(View.GONE);
                        }
                        catch (Exception e) {
                            showToast(e.getMessage());
                            blog_image_progressBar.setVisibility(View.GONE);
                        }
                }
            }
            else {
                blog_image_progressBar.setVisibility(View.GONE);
            }
        }
    }

//     converting uri to string/path
    private String getPathFromUri(Uri uri) {
        // Asks the content resolver for the Uri's row and returns its DATA column; without a
        // cursor, the path component of the Uri is returned.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        else {
            // A provider without a data column, or with no row, gives the Uri's own path.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : uri.getPath();
            // The cursor is closed before returning in this branch.
            cursor.close();
            return path;
        }
    }

//    validated information before send to firebase database
    private void validateBlogInfo() {
        // Trimmed title and tags are kept in fields because saveDraft, saveDraftChanges and
        // uploadBlog read them later from callbacks.
        blogTitle = blogTitleEt.getText().toString().trim();
        blogTags = blogTagsEt.getText().toString().trim();
        // Checks stop at the first failure: image, then title, then content, then tags. Content
        // counts as missing only in the @no67_* mode; for example, a blog opened from a draft
        // passes this check even when its content view is empty.
        if (selectedImagePath == null) {
            showToast("Please select blog image...");
        }
        else if (TextUtils.isEmpty(blogTitle)) {
            showToast("Subtitle is empty");
        }
        else if (passForEntry.equals("@no67_*")) {
            showToast("Blog is empty");
        }
        else if (TextUtils.isEmpty(blogTags)) {
            showToast("Please add Tags");
        }
        else {
            showSaveOrUploadBlogDialog();
        }
    }

    /**
     * Confirms deletion of the draft named by DRAFT_ID.
     */
    private void showDeleteDialog() {
        if (dialogDelete == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Inflated against the layoutDeleteNoteContainer view for layout parameters; the
            // upload dialog uses the same layout.
            View view = LayoutInflater.from(AddBlogActivity.this).inflate(R.layout.layout_dialog_delete,
                    findViewById(R.id.layoutDeleteNoteContainer));
            builder.setView(view);
            dialogDelete = builder.create();
            if (dialogDelete.getWindow() != null) {
                dialogDelete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ImageView imageView = view.findViewById(R.id.image);
            TextView textTitle = view.findViewById(R.id.title);
            TextView textMessage = view.findViewById(R.id.message);
            TextView yesBtn = view.findViewById(R.id.yes_btn);
            TextView noBtn = view.findViewById(R.id.no_btn);

            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_delete, null));
            textTitle.setText("Delete");
            textMessage.setText("Are you sure you want to delete?");
            yesBtn.setText("Yes");
            noBtn.setText("No");

            yesBtn.setOnClickListener(v -> {
                // The dialog stays open here; deleteThisDraft's callback closes it once the query
                // returns.
                deleteThisDraft(DRAFT_ID);
            });
            noBtn.setOnClickListener(v -> dialogDelete.dismiss());
        }
        dialogDelete.show();
    }

    /**
     * Reuses the delete dialog layout with new labels: Upload publishes and Save Draft stores a
     * draft.
     */
    private void showSaveOrUploadBlogDialog() {
        if (dialogUploadBlog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(AddBlogActivity.this).inflate(R.layout.layout_dialog_delete,
                    findViewById(R.id.layoutDeleteNoteContainer));
            builder.setView(view);
            dialogUploadBlog = builder.create();
            if (dialogUploadBlog.getWindow() != null) {
                dialogUploadBlog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            ImageView imageView = view.findViewById(R.id.image);
            TextView textTitle = view.findViewById(R.id.title);
            TextView textMessage = view.findViewById(R.id.message);
            TextView yesBtn = view.findViewById(R.id.yes_btn);
            TextView noBtn = view.findViewById(R.id.no_btn);

            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_icon_drafts, null));
            textTitle.setText("Upload");
            textMessage.setText("Are you sure you want to upload this Blog?");
            yesBtn.setText("Upload");
            noBtn.setText("Save Draft");

            // The confirmation closes at once, and the progress dialog opened by
            // storeDraftImageToStorage takes over.
            noBtn.setOnClickListener(v -> {
                storeDraftImageToStorage();
                dialogUploadBlog.dismiss();
            });
            // Publishing starts here, and storePostImageToStorage shows its own progress dialog.
            yesBtn.setOnClickListener(v -> {
                storePostImageToStorage();
                dialogUploadBlog.dismiss();
            });
        }
        dialogUploadBlog.show();
    }

    /**
     * Uploads the chosen image to Draft Images, then hands off to saveDraftChanges when a draft id
     * came in with the intent, or to saveDraft otherwise.
     */
    private void storeDraftImageToStorage() {
        // readInfoOfDraft is non-empty when the screen was entered in draft mode or with a
        // non-empty draft_id2; for example, entering with draft_id2 equal to "" creates a new
        // draft.
        if (!readInfoOfDraft.equals("")) {

            Calendar calendarForDate = Calendar.getInstance();
            // hh:mm a gives a 12-hour time with an AM or PM marker; these two strings also become
            // a new draft's date and time fields.
            SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
            saveCurrentTime = currentTime.format(calendarForDate.getTime());

            SimpleDateFormat currentDate = new SimpleDateFormat("EEE, d MMM yyyy");
            saveCurrentDate = currentDate.format(calendarForDate.getTime());

            // The image name is built from the uid, the date and the minute-resolution time
            // ("hh:mm a" gives e.g. "02:05 PM"). Two saves by one user within the same minute
            // produce the same name, and the later upload replaces the earlier file.
            draftRandomName = "draft_" + currentUserId + saveCurrentDate + saveCurrentTime;

            // Non-cancelable, so the user cannot act again until a success or failure callback
            // dismisses it.
            saveDraftChangesProgressDialog = new ProgressDialog(context);
            saveDraftChangesProgressDialog.setMessage("Saving Changes...");
            saveDraftChangesProgressDialog.setCancelable(false);
            saveDraftChangesProgressDialog.setCanceledOnTouchOutside(false);
            saveDraftChangesProgressDialog.show();

            StorageReference filePath = draftImageRef.child(draftRandomName + ".jpg");
            filePath.putFile(selectedImageUri).addOnSuccessListener(taskSnapshot -> {
                // The download URL task is polled until it completes; only its success is checked
                // here, because draft records store selectedImageUri instead.
                Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                while (!result.isComplete());

                if (result.isSuccessful()) {
                    saveDraftChanges();
                }
                else {
                    saveDraftChangesProgressDialog.dismiss();
                    showToast("Some Error occurred. Please try again later...");
                }
            }).addOnFailureListener(e -> {
                saveDraftChangesProgressDialog.dismiss();
                showToast("Error! " + e.getMessage());
            });
        }
        else {

            // New-draft branch: same naming and upload, but with its own progress dialog that
            // saveDraft dismisses.
            Calendar calendarForDate = Calendar.getInstance();
            SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
            saveCurrentTime = currentTime.format(calendarForDate.getTime());

            SimpleDateFormat currentDate = new SimpleDateFormat("EEE, d MMM yyyy");
            saveCurrentDate = currentDate.format(calendarForDate.getTime());

            draftRandomName = "draft_" + currentUserId + saveCurrentDate + saveCurrentTime;

            saveDraftProgressDialog = new ProgressDialog(context);
            saveDraftProgressDialog.setMessage("Saving As Draft...");
            saveDraftProgressDialog.setCancelable(false);
            saveDraftProgressDialog.setCanceledOnTouchOutside(false);
            saveDraftProgressDialog.show();

            StorageReference filePath = draftImageRef.child(draftRandomName + ".jpg");
            filePath.putFile(selectedImageUri).addOnSuccessListener(taskSnapshot -> {
                Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                while (!result.isComplete());

                if (result.isSuccessful()) {
                    saveDraft();
                }
                else {
                    saveDraftProgressDialog.dismiss();
                    showToast("Some Error occurred. Please try again later...");
                }
            }).addOnFailureListener(e -> {
                saveDraftProgressDialog.dismiss();
                showToast("Error! " + e.getMessage());
            });
        }
    }

    /**
     * Confirms that the user's node exists, then merges title, content, image and tags into the
     * draft keyed by DRAFT_ID.
     */
    private void saveDraftChanges() {
        usersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("title", blogTitle);
                    hashMap.put("blogContent", blogContent);
                    hashMap.put("draftImage", selectedImageUri.toString());
                    hashMap.put("tags", blogTags);
                    // updateChildren touches only these four keys, so the uid, draftId, date, time
                    // and draftCounter written by the first save remain.
                    draftRef.child(DRAFT_ID).updateChildren(hashMap)
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    // On success the screen goes back first, and the progress
                                    // dialog is dismissed afterwards.
                                    sendUserToDraftsFragment();
                                    saveDraftChangesProgressDialog.dismiss();
                                    showToast("Draft changes saved");
                                }
                                else {
                                    saveDraftChangesProgressDialog.dismiss();
                                    String msg = "Error! " + Objects.requireNonNull(task.getException()).getMessage();
                                    showToast(msg);
                                }
                            });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                saveDraftChangesProgressDialog.dismiss();
                showToast("Some Error Occurred! Please try again later...");
            }
        });
    }

    /**
     * Creates a new draft record under a generated id, after reading the draft count and
     * confirming that the user's node exists.
     */
    private void saveDraft() {
        // Counts every child of Drafts, across all users; the result lands in countDrafts from
        // this listener's own callback.
        draftRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                countDrafts = snapshot.getChildrenCount();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                countDrafts = 0;
            }
        });

        usersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // The id is the millisecond clock followed by the uid; for example, a clock of
                // 12345 and uid abc give 12345abc.
                String draft_id = System.currentTimeMillis() + currentUserId;

                if (snapshot.exists()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("uid", currentUserId);
                    hashMap.put("draftId", draft_id);
                    hashMap.put("title", blogTitle);
                    hashMap.put("blogContent", blogContent);
                    hashMap.put("draftImage", selectedImageUri.toString());
                    hashMap.put("tags", blogTags);
                    hashMap.put("date", saveCurrentDate);
                    hashMap.put("time", saveCurrentTime);
                    hashMap.put("draftCounter", countDrafts);
                    // The same id is both the child key and the draftId field, which is the field
                    // deleteThisDraft queries on.
                    draftRef.child(draft_id).updateChildren(hashMap)
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    sendUserToDraftsFragment();
                                    saveDraftProgressDialog.dismiss();
                                    showToast("Saved As Draft");
                                }
                                else {
                                    saveDraftProgressDialog.dismiss();
                                    String msg = "Error! " + Objects.requireNonNull(task.getException()).getMessage();
                                    showToast(msg);
                                }
                            });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                saveDraftProgressDialog.dismiss();
                showToast("Some Error Occurred! Please try again later...");
            }
        });
    }

    /**
     * Removes every Drafts child whose draftId field equals draftId, then goes back.
     */
    private void deleteThisDraft(String draftId) {
        // An empty id means no draft is linked, so there is nothing to remove and the screen just
        // goes back.
        if (!draftId.equals("")) {
            draftRef.orderByChild("draftId").equalTo(draftId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot ds : snapshot.getChildren()) {
                                // Each removal is issued without waiting for it to finish before
                                // the screen leaves.
                                ds.getRef().removeValue();
                            }
                            dialogDelete.dismiss();
                            sendUserToDraftsFragment();
                            showToast("Draft Deleted");
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            showToast(error.getMessage());
                        }
                    });
        }
        else {
            sendUserToDraftsFragment();
            showToast("Draft Deleted");
        }
    }

    /**
     * Names and uploads the image into Post Images, then replaces selectedImagePath with its
     * download URL so that uploadBlog stores that URL as postImage.
     */
    private void storePostImageToStorage() {
        Calendar calendarForDate = Calendar.getInstance();
        SimpleDateFormat currentTime = new SimpleDateFormat("hh:mm a");
        saveCurrentTime = currentTime.format(calendarForDate.getTime());

        SimpleDateFormat currentDate = new SimpleDateFormat("EEE, d MMM yyyy");
        saveCurrentDate = currentDate.format(calendarForDate.getTime());

        // Same minute-resolution naming as drafts, with a post_ prefix, so two posts by one user
        // in the same minute share a file name.
        postRandomName = "post_" + currentUserId + saveCurrentDate + saveCurrentTime;

        blogUploadProgressDialog = new ProgressDialog(context);
        blogUploadProgressDialog.setMessage("Uploading Blog...");
        blogUploadProgressDialog.setCancelable(false);
        blogUploadProgressDialog.setCanceledOnTouchOutside(false);
        blogUploadProgressDialog.show();


        StorageReference filePath = postImageRef.child(postRandomName + ".jpg");
            filePath.putFile(selectedImageUri).addOnSuccessListener(taskSnapshot -> {
                // The task is polled until done so its result can be read in place on the next
                // lines.
                Task<Uri> result = taskSnapshot.getStorage().getDownloadUrl();
                while (!result.isComplete());

                if (result.isSuccessful()) {
                    Uri downloadUrl = result.getResult();
                    selectedImagePath = downloadUrl.toString();
                    uploadBlog();
                }
                else {
                    blogUploadProgressDialog.dismiss();
                    showToast("Some Error occurred. Please try again later...");
                }
            }).addOnFailureListener(e -> {
                blogUploadProgressDialog.dismiss();
                showToast("Error! " + e.getMessage());
            });
    }

    /**
     * Writes the post record under a new id built the same way as draft ids, once the user's node
     * is confirmed to exist.
     */
    private void uploadBlog() {
        usersRef.child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                String post_id = System.currentTimeMillis() + currentUserId;

                if (snapshot.exists()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("postUserId", currentUserId);
                    hashMap.put("postId", post_id);
                    hashMap.put("postTitle", blogTitle);
                    hashMap.put("postBlogContent", blogContent);
                    hashMap.put("postImage", selectedImagePath);
                    hashMap.put("postTags", blogTags);
                    hashMap.put("postDate", saveCurrentDate);
                    hashMap.put("postTime", saveCurrentTime);
                    // The record holds the download URL from storePostImageToStorage in postImage,
                    // not the local image Uri.
                    postRef.child(post_id).updateChildren(hashMap)
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    // Success opens MainActivity and finishes this screen before
                                    // the progress dialog is dismissed.
                                    sendUserToMainActivity();
                                    blogUploadProgressDialog.dismiss();
                                    showToast("Blog Uploaded");
                                }
                                else {
                                    blogUploadProgressDialog.dismiss();
                                    String msg = "Error! " + Objects.requireNonNull(task.getException()).getMessage();
                                    showToast(msg);
                                }
                            });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                blogUploadProgressDialog.dismiss();
                showToast("Some Error Occurred! Please try again later...");
            }
        });
    }

    /**
     * finish removes this screen, so back does not return to the submitted form.
     */
    private void sendUserToMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A new bottom sheet is built on each call; each button starts its picker and then closes the
     * sheet.
     */
    private void showOptionsCameraOrGallery() {
        View view = getLayoutInflater().inflate(R.layout.layout_bootomsheet_gallery_camera, null);

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);

        RelativeLayout btn_camera = dialog.findViewById(R.id.btn_camera);
        RelativeLayout btn_gallery = dialog.findViewById(R.id.btn_gallery);

        btn_camera.setOnClickListener(v -> {
            launchCameraIntent();
            dialog.dismiss();
        });

        btn_gallery.setOnClickListener(v -> {
            launchGalleryIntent();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Goes back through onBackPressed, so the screen reached is whatever sits beneath this
     * activity.
     */
    private void sendUserToDraftsFragment() {

        onBackPressed();
    }

    /**
     * Short toast shown with the activity as context.
     */
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
