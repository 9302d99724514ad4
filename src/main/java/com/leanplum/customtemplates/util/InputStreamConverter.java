package com.leanplum.customtemplates.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * I/O and Stream converter utils
 *
 */

public class InputStreamConverter {
    public static final String TAG = InputStreamConverter.class.getCanonicalName();

    /**
     * Reads steam content into byte[]
     *
     * @param inputStream
     * @throws IOException when reading fails partway, rather than returning the partial bytes
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }

        } catch (IOException e) {
            Log.w(TAG, "Could not read stream to buffer: " + e.getMessage());
            throw e;
        }

        return byteArrayOutputStream.toByteArray();
    }

}
