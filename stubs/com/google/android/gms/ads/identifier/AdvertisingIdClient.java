// Stand-in for Google Play services' advertising id client (Play services' ad id service can't be
// had here): it answers with an id made on the device, once per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info info = new Info(UUID.randomUUID().toString());

    /**
     * Answers at once with a random id made once per process, unlike Play services, which blocks
     * and may throw.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return info;
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }
    }
}
