/*
 * Gives every screen the same helpers, built in onCreate, and a default reply handler for
 * requests. A subclass must call super.onCreate before touching any of these fields, because they
 * stay null until then.
 */
package com.zalmeza.meetandeat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalmeza.meetandeat.api.ApiCallBack;
import com.zalmeza.meetandeat.util.CheckInternetConnection;
import com.zalmeza.meetandeat.util.CustomSnakeBar;
import com.zalmeza.meetandeat.util.OpenActivity;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;

/**
 * Base of every screen: holds the helpers the screens share and receives the replies of the
 * requests it starts through apiCallBack.
 */
public class BaseActivity extends AppCompatActivity implements ApiCallBack {
    protected Activity activity;
    protected SharedPrefsHelper sharedPrefsHelper;
    protected OpenActivity openActivity;
    protected CustomSnakeBar customSnakeBar;
    protected CheckInternetConnection checkInternetConnection;
    protected ApiCallBack apiCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anonymous listeners in subclasses use activity to reach the screen.
        activity = this;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        openActivity = new OpenActivity(this);
        customSnakeBar = new CustomSnakeBar(this);
        checkInternetConnection = new CheckInternetConnection(this);
        // Setting apiCallBack to this lets ApiManager deliver replies to the subclass's own
        // fetchDataCallback override.
        apiCallBack = this;
    }

    /**
     * Ignores the reply. The screens override it, call super, and then parse.
     */
    @Override
    public void fetchDataCallback(String methodType, String url, String response) {
    }
}
