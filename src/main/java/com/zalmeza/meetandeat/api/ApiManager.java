/*
 * Sends one POST to BASE_URL plus the given path, with device headers, and shows a progress dialog
 * unless shouldShowPD was cleared just before. A successful reply's body, or "" when there is
 * none, goes to the callback along with the method and url as given. A failure dismisses the
 * dialog, shows a toast and, on the home screen, shows its no-internet message; the callback is
 * not called. Each loadURL call builds a new client.
 */
package com.zalmeza.meetandeat.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.widget.Toast;

import com.zalmeza.meetandeat.ActivityHomeFinal;
import com.zalmeza.meetandeat.util.SharedPrefsHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.TimeZone;

/**
 * Sends one request to the API server and hands the reply to its callback.
 */
public class ApiManager {
    /**
     * Address of the API server, ending in a slash. The system property meetandeat.api_base
     * points it elsewhere, such as a server on this machine.
     */
    public static String BASE_URL = System.getProperty("meetandeat.api_base", "https://api.example/admin/");
    /**
     * Set false just before loadURL to send that one request without the progress dialog.
     */
    public static boolean shouldShowPD = true;

    private final String url, methodType;
    private final RequestParams params;
    private final ApiCallBack callBack;
    private final Activity activity;

    public ApiManager(String url, String methodType, RequestParams params, ApiCallBack callBack, Activity activity) {
        this.url = url;
        this.methodType = methodType;
        this.params = params;
        this.callBack = callBack;
        this.activity = activity;
    }

    public void loadURL() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The device token comes from the stored FCM_TOKEN value and is sent as "" when none is
        // stored.
        client.addHeader("devicetoken", SharedPrefsHelper.getInstance().get("FCM_TOKEN", ""));
        client.addHeader("platform", "android");
        client.addHeader("Time_Zone", TimeZone.getDefault().getID());
        client.addHeader("Device-Name", Build.DEVICE + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.BRAND);
        // shouldShowPD is read and then reset at once, so clearing it affects only this one call.
        // When the dialog is skipped, the variable is null, which dismiss handles.
        final ProgressDialog progressDialog = shouldShowPD ? ProgressDialog.show(activity, null, "Please wait...") : null;
        shouldShowPD = true;
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismiss(progressDialog);
                // The dialog is dismissed before the callback runs.
                callBack.fetchDataCallback(methodType, url, responseBody == null ? "" : new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismiss(progressDialog);
                Toast.makeText(activity, "Could not reach the server. Please try again", Toast.LENGTH_LONG).show();
                if (activity instanceof ActivityHomeFinal) {
                    ((ActivityHomeFinal) activity).setNoInternetMessage();
                }
            }
        };
        // The request goes out as a POST whatever methodType holds.
        client.post(BASE_URL + url, params, handler);
    }

    private void dismiss(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
