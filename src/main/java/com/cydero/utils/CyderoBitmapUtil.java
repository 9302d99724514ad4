/*
 * Fetches a remote image for a notification's large icon over HttpURLConnection and decodes the
 * response body into a Bitmap.
 */
package com.cydero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CyderoBitmapUtil {
    private static final String TAG = "CyderoBitmapUtil";

    /**
     * Downloads and decodes the image at the URL; null on any failure.
     */
    public static Bitmap getLargeIconFromUrl(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait at most 10 000 ms, so a stalled server ends in a timeout
            // exception that the catch below turns into null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null for data that is not an image; an HTTP error status
                // makes getInputStream throw, which also yields null.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to download image from " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
