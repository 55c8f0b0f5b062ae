// Stand-in for Firebase Dynamic Links (Firebase's servers can't be had here): see internal/DynamicLinksApi.
// A short link the service made.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class d_2 {
    private final Uri shortLink;

    public d_2(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri a() {
        return shortLink;
    }
}
