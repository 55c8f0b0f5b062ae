// Stand-in for Firebase Dynamic Links' short-link service (Firebase's servers can't be had here).
// doWrite makes a short link under the request's domain prefix (https, a page.link or app.goo.gl
// host) and remembers the long link behind it in the app's "com.google.firebase.dynamiclinks"
// preferences; deepLink gives the "link" parameter of a long link, or of the long link behind a
// short one it made.
package com.google.firebase.dynamiclinks.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.d_2;

import java.security.SecureRandom;

public class DynamicLinksApi {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SharedPreferences links;

    DynamicLinksApi(Context context) {
        links = context.getSharedPreferences("com.google.firebase.dynamiclinks", Context.MODE_PRIVATE);
    }

    public Task<d_2> doWrite(j request) {
        Bundle bundle = request.a;
        Uri prefix = Uri.parse(bundle.getString("domainUriPrefix", ""));
        String host = prefix.getHost() == null ? "" : prefix.getHost();
        if (!"https".equals(prefix.getScheme()) || !(host.endsWith(".page.link") || host.endsWith(".app.goo.gl"))) {
            return Tasks.forException(new IllegalArgumentException("Invalid domain uri prefix: " + prefix));
        }
        Uri longLink = bundle.getParcelable("dynamicLink");
        if (longLink == null) {
            Uri.Builder builder = prefix.buildUpon();
            Bundle parameters = bundle.getBundle("parameters");
            for (String key : parameters.keySet()) {
                builder.appendQueryParameter(key, String.valueOf(parameters.get(key)));
            }
            longLink = builder.build();
        }
        StringBuilder path = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            path.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        Uri shortLink = prefix.buildUpon().appendPath(path.toString()).build();
        links.edit().putString(shortLink.toString(), longLink.toString()).commit();
        return Tasks.forResult(new d_2(shortLink));
    }

    String deepLink(Uri data) {
        String longLink = links.getString(data.toString(), null);
        Uri link = longLink == null ? data : Uri.parse(longLink);
        return link.isHierarchical() ? link.getQueryParameter("link") : null;
    }
}
