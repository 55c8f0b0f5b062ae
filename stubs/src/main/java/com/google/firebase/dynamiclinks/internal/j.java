// Stand-in for Firebase Dynamic Links (Firebase's servers can't be had here): see internal/DynamicLinksApi.
// A short-link request for the builder's bundle.
package com.google.firebase.dynamiclinks.internal;

import android.os.Bundle;

public class j {
    final Bundle a;

    public j(Bundle bundle) {
        a = bundle;
    }
}
