package com.zalmeza.meetandeat.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens another screen from the one it was made for.
 */
public class OpenActivity {
    private final Activity activity;

    public OpenActivity(Activity activity) {
        this.activity = activity;
    }

    public void open(Class<?> screen, boolean finishThisOne) {
        activity.startActivity(new Intent(activity, screen));
        if (finishThisOne) {
            activity.finish();
        }
    }
}
