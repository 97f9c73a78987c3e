/*
 * Runs a one-shot image pick. onCreate starts either the camera or the gallery chooser, and
 * onActivityResult passes the single answer through readBitmap, then the optional cropToRatio and
 * scaleDown, then saveToCache. Each option is read from the launching Intent only when it is
 * needed, so the caller must set every extra before starting this screen. A missing bitmap or a
 * failed write goes through cancel(), so the caller gets RESULT_CANCELED with no data instead of a
 * partial result. The activity shows no layout of its own and finishes after the first result.
 */
package com.melvavik.project.blogitpro.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo (image_picker_option 0) or picks one from the gallery (1), optionally crops it to
 * aspect_ratio_x:aspect_ratio_Y and shrinks it to fit max_width x max_height. The JPEG written to
 * the cache directory comes back as a file Uri in the "path" extra.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * The request codes equal the image_picker_option values. readBitmap uses them to tell the two
     * kinds of result apart.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_GALLERY_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing option reads as 0, so the camera is the default.
        if (getIntent().getIntExtra("image_picker_option", 0) == 0) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_GALLERY_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The short-circuit keeps readBitmap from running on a cancelled or empty result. A null
        // from either source leads to the same cancel().
        Bitmap bitmap = (resultCode == RESULT_OK && data != null) ? readBitmap(requestCode, data) : null;
        if (bitmap == null) {
            cancel();
            return;
        }

        Intent options = getIntent();
        if (options.getBooleanExtra("lock_aspect_ratio", false)) {
            // If the ratio extras are missing, they default to 1:1, which gives a centred square.
            bitmap = cropToRatio(bitmap, options.getIntExtra("aspect_ratio_x", 1), options.getIntExtra("aspect_ratio_Y", 1));
        }
        if (options.getBooleanExtra("set_bitmap_max_width_height", false)) {
            // Cropping comes before scaling, so the size limit bounds the final cropped image. For
            // example, 4000x3000 locked to 1:1 becomes 3000x3000, and a 1000x1000 limit then gives
            // 1000x1000.
            bitmap = scaleDown(bitmap, options.getIntExtra("max_width", 0), options.getIntExtra("max_height", 0));
        }

        File file = saveToCache(bitmap);
        if (file == null) {
            cancel();
            return;
        }
        // The result is a file Uri into this app's cache directory, not a content Uri.
        setResult(RESULT_OK, new Intent().putExtra("path", Uri.fromFile(file)));
        finish();
    }

    /**
     * The camera returns only a thumbnail in the "data" extra; the gallery returns a content Uri.
     */
    private Bitmap readBitmap(int requestCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            Bundle extras = data.getExtras();
            // extras.get returns Object. The instanceof check turns a missing or non-Bitmap value
            // into null instead of a ClassCastException.
            Object thumbnail = extras != null ? extras.get("data") : null;
            return thumbnail instanceof Bitmap ? (Bitmap) thumbnail : null;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode, and onActivityResult treats
            // that like any other failure.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Keeps the largest centred rectangle of ratioX:ratioY, e.g. 1600x1600 at 16:9 becomes
     * 1600x900.
     */
    private Bitmap cropToRatio(Bitmap src, int ratioX, int ratioY) {
        int width = src.getWidth();
        int height = src.getHeight();
        int cropWidth = width;
        // The long cast keeps width * ratioY from overflowing int before the division. Full width
        // is tried first; if the matching height is too tall, height becomes the limit. For
        // example, 1600x900 at 1:1 gives 1600 > 900, so the crop is 900x900 at offset (350, 0).
        int cropHeight = (int) ((long) width * ratioY / ratioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * ratioX / ratioY);
        }
        return Bitmap.createBitmap(src, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * Shrinks to fit inside maxWidth x maxHeight with the same proportions; smaller images are
     * returned as they are.
     */
    private Bitmap scaleDown(Bitmap src, int maxWidth, int maxHeight) {
        // The smaller of the two ratios is used so that both sides fit. For example, 3000x2000
        // into 1000x1000 gives min(0.333, 0.5), which yields 1000x667.
        float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        if (scale >= 1f) {
            return src;
        }
        // Math.max keeps a side from rounding to 0, which createScaledBitmap rejects. For example,
        // 4000x8 at scale 0.05 gives 200x0.4; the 0.4 rounds to 0 and is raised to 1.
        int width = Math.max(Math.round(src.getWidth() * scale), 1);
        int height = Math.max(Math.round(src.getHeight() * scale), 1);
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    private File saveToCache(Bitmap bitmap) {
        // The millisecond timestamp gives each result a new name, so earlier files in the cache
        // are kept unless two saves land in the same millisecond.
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false return from compress counts as failure, the same as an IOException. The JPEG
            // quality is 90 out of 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
