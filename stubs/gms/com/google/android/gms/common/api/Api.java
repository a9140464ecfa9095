// Stand-in for Google Play services, which no registry reached here serves: an API that a
// GoogleApiClient is built with. It only names the API.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
