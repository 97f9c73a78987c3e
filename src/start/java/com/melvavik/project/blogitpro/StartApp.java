/*
 * Runs the app once from its launcher screen under Robolectric and reports what it shows. start()
 * reads a JSON file, writes its database object as the whole tree and sets the signed-in uid. It
 * then builds MainActivity and drives the main looper until its listeners have answered. Finally
 * it sizes the window by hand, prints each visible non-empty text and draws the window into a PNG.
 */
package com.melvavik.project.blogitpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvavik.project.blogitpro.Activity.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Android's part under Robolectric. It loads stubs/start-data.json into the
 * database stand-in, signs its user in, starts MainActivity as the launcher would, prints the
 * texts on screen and writes target/start-screenshot.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        JsonObject data;
        try (Reader reader = new FileReader("stubs/start-data.json")) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        // Resetting first drops whatever an earlier run left, so the tree holds only the file's
        // data.
        FirebaseDatabase.reset();
        FirebaseDatabase.getInstance().getReference()
                .setValue(new Gson().fromJson(data.get("database"), Map.class));
        System.setProperty("firebase.auth.uid", data.get("signedInUid").getAsString());
        // Registering Picasso's provider gives Picasso the application context before any image is
        // loaded.
        Robolectric.setupContentProvider(PicassoProvider.class);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten rounds of a 50 ms real pause and 250 ms of looper time. The pause lets work on other
        // threads post back, and the looper time runs delayed callbacks, about 2.5 s in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }

        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 480 by 800 makes the view tree match the bitmap it
        // is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screenshot.png");
    }

    /**
     * Walks the tree depth first; EditTexts are TextViews too, so typed text is printed as well.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
