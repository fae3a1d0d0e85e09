/*
 * Shows a long toast using the context given at construction; BaseActivity makes one for each
 * screen.
 */
package com.zalmeza.meetandeat.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
public class CustomSnakeBar {
    private final Context context;

    public CustomSnakeBar(Context context) {
        this.context = context;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
