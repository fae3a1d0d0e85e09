package com.zalmeza.meetandeat;

import android.app.Application;

import com.zalmeza.meetandeat.util.SharedPrefsHelper;

/**
 * Starts the stored values once, with the application context, before any screen.
 */
public class MeetAndEatApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefsHelper.init(this);
    }
}
