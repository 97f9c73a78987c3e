package com.melvavik.project.blogitpro.Utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.melvavik.project.blogitpro.R;

/**
 * Gives a screen's status bar the app background colour with dark icons drawn on it.
 */
public class StatusBarSettings {

    public static void preparation(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
