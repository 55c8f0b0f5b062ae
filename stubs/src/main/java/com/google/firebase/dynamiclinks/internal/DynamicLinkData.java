// Stand-in for Firebase Dynamic Links (Firebase's servers can't be had here): see internal/DynamicLinksApi.
package com.google.firebase.dynamiclinks.internal;

public class DynamicLinkData {
    /** The deep link. */
    public final String a;

    public DynamicLinkData(String deepLink) {
        a = deepLink;
    }
}
