package org.ralnevo.lib;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.d_2;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Completion handler for the short-link request. It raises exactly one onLinkBuildComplete per
 * request, echoing the requested link under "request_link".
 */
class ralnevo_FirebaseDynamicLink$1 implements OnCompleteListener<d_2> {
    final ralnevo_FirebaseDynamicLink plugin;
    final String requestLink;
    final Uri longLink;

    ralnevo_FirebaseDynamicLink$1(ralnevo_FirebaseDynamicLink demo, String link, Uri uri) {
        this.plugin = demo;
        this.requestLink = link;
        this.longLink = uri;
    }

    @Override
    public void onComplete(Task<d_2> task) {
        JSONObject result = new JSONObject();
        try {
            // "url" is pre-filled so the key exists even if the later put fails.
            result.put("url", "");
            result.put("request_link", this.requestLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Defaults to the long link. A failed task, or a result that ends in the
        // NullPointerException path, still sends a usable URL.
        String shortLink = this.longLink.toString();
        if (task.isSuccessful()) {
            try {
                shortLink = task.getResult().a().toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Log.d(this.plugin.pluginName, "shortLink built succesfully: " + shortLink);
        } else {
            Log.d(this.plugin.pluginName, "shortLink build failed, send long url " + this.longLink.toString());
        }

        try {
            result.put("url", shortLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(this.plugin.pluginName, "call onLinkBuildComplete");
        ralnevo.raiseRalneVoEvent(this.plugin.pluginName, "onLinkBuildComplete", result);
    }
}
