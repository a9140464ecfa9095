// Stand-in for Google Play services' app indexing: only the API handle the app builds its client with.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }
}
