// Stand-in for Firebase Dynamic Links (Firebase's servers can't be had here): see internal/DynamicLinksApi.
// The link an app was opened with.
package com.google.firebase.dynamiclinks;

import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

public class c_2 {
    public final DynamicLinkData a;

    public c_2(DynamicLinkData data) {
        a = data;
    }
}
