package com.zalmeza.meetandeat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Picture shared between ChoosePictureDialog and ActivityAddDetails, and image loading.
 */
public class DATA {
    /** Set by ChoosePictureDialog when a picture was taken or chosen into imagePath. */
    public static boolean isImageCaptured = false;
    public static String imagePath = "";

    /**
     * Shows the placeholder, then the image downloaded from url. An empty or failing url keeps
     * the placeholder, and so does a view that was given another url meanwhile.
     */
    public static void loadImageFromURL(final String url, final ImageView view, int placeholder) {
        view.setImageResource(placeholder);
        view.setTag(url);
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Bitmap bitmap = responseBody == null ? null : BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                    if (bitmap != null && url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
