// Stand-in for Firebase Dynamic Links (Firebase's servers can't be had here): see internal/DynamicLinksApi.
// The dynamic links service: its short-link API, the checks of a builder's bundle, and the deep
// link of an opening intent.
package com.google.firebase.dynamiclinks.internal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.b_2;
import com.google.firebase.dynamiclinks.c_2;

public class e extends b_2 {
    public final FirebaseApp app = FirebaseApp.getInstance();
    public final DynamicLinksApi a = new DynamicLinksApi(app.getApplicationContext());

    /** Checks a link bundle: it needs a domain and either a long link or a "link" parameter. */
    public static void a(Bundle bundle) {
        Uri dynamicLink = bundle.getParcelable("dynamicLink");
        if (TextUtils.isEmpty(bundle.getString("domainUriPrefix")) && TextUtils.isEmpty(bundle.getString("domain")) && dynamicLink == null) {
            throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
        }
        Bundle parameters = bundle.getBundle("parameters");
        if (dynamicLink == null && (parameters == null || parameters.getParcelable("link") == null)) {
            throw new IllegalArgumentException("Link parameter is missing. Set with setLink().");
        }
    }

    @Override
    public Task<c_2> a(Intent intent) {
        String deepLink = intent == null || intent.getData() == null ? null : a.deepLink(intent.getData());
        return Tasks.forResult(deepLink == null ? null : new c_2(new DynamicLinkData(deepLink)));
    }
}
