/*
 * Exposes dynamic links to the ralnevo core as a plugin that the core drives through callCommand
 * and the lifecycle hooks. The "buildDynamicLink" command turns its JSON parameters into parameter
 * bundles and computes a long link locally. It then starts an asynchronous short-link request,
 * whose LinkBuildCompleteListener raises an "onLinkBuildComplete" event. init reads the launching
 * activity's intent once and stores any link it carries in openedLink. The "getOpenFromLink"
 * command returns that value, so it reflects only what init's task has delivered so far.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.a_2;
import com.google.firebase.dynamiclinks.b_2;
import com.google.firebase.dynamiclinks.c_2;
import com.google.firebase.dynamiclinks.d_2;
import com.google.firebase.dynamiclinks.internal.e;
import com.google.firebase.dynamiclinks.internal.j;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_FirebaseDynamicLink implements ralnevo_plugin{

    /**
     * Used as the plugin name, the log tag and the source name of raised events.
     */
    String pluginName = "firebase_dynamic_link";
    /**
     * Starts empty and is written only by init's success listener, so "getOpenFromLink" returns ""
     * until that task succeeds with a link.
     */
    private String openedLink = "";
    private boolean initialized = false;

    @Override
    public String getName() {
        return pluginName;
    }

    @Override
    public boolean callCommand(String cmd, JSONObject params, JSONObject result) {
        boolean isValid = true;
        try{
            if(cmd.equals("buildDynamicLink")){
                // All nine parameters are required, even the iOS ones that may be empty; getString
                // throws on a missing key, so nothing is built or sent in that case.
                String domain = params.getString("url");
                String link = params.getString("link");
                String social_title = params.getString("social_title");
                String social_desc = params.getString("social_desc");
                // The Android package comes from the running activity rather than from params, so
                // ralnevo.getActivity() must already be set.
                String packageName = ralnevo.getActivity().getPackageName();
                String social_image_url = params.getString("social_image_url");
                String utm_campaign = params.getString("campaign");
                String store_url = params.getString("store_url");
                String android_fallback_ios_bundle_id = params.getString("android_fallback_ios_bundle_id");
                String android_fallback_ios_app_id = params.getString("android_fallback_ios_app_id");

                Log.d(pluginName,"start building dynamic link");
                a_2.b_2 builder = b_2.a().b();
                builder.c.putParcelable("link", Uri.parse(link));

                builder.b.putString("domainUriPrefix",domain);

                if(domain.matches("(https:\\/\\/)?[a-z0-9]{3,}\\.app\\.goo\\.gl$") || domain.matches("(https:\\/\\/)?[a-z0-9]{3,}\\.page\\.link$")){
                    builder.b.putString("domain",domain.replace("https://",""));
                }

                // Each parameter group follows the same steps: fill a sub-bundle, wrap it, then
                // merge its bundle into builder.c, where a later group would overwrite an equal
                // key.
                a_2.f.a_3 forcedRedirectParameters = new a_2.f.a_3();
                forcedRedirectParameters.a.putInt("efr", 1);
                builder.c.putAll(new a_2.f(forcedRedirectParameters.a, (byte) 0).a);

                a_2.a_3.a_4 androidParameters = new a_2.a_3.a_4(packageName);
                androidParameters.a.putParcelable("afl", Uri.parse(store_url));
                // store_url becomes the "afl" value, and "amv" is fixed at 1 rather than taken
                // from params.
                androidParameters.a.putInt("amv", 1);
                builder.c.putAll(new a_2.a_3(androidParameters.a, (byte) 0).a);

                a_2.c_2.a_3 utmparams = new a_2.c_2.a_3();
                utmparams.a.putString("utm_campaign", utm_campaign);
                builder.c.putAll(new a_2.c_2(utmparams.a, (byte) 0).a);

                a_2.e.a_3 ctparam = new a_2.e.a_3();
                // The campaign value is reused under "ct", so "campaign" feeds two keys.
                ctparam.a.putString("ct", utm_campaign);
                builder.c.putAll(new a_2.e(ctparam.a, (byte) 0).a);

                a_2.g.a_3 img = new a_2.g.a_3();
                img.a.putString("st", social_title);
                img.a.putString("sd", social_desc);
                img.a.putParcelable("si", Uri.parse(social_image_url));
                builder.c.putAll(new a_2.g(img.a, (byte) 0).a);

                if(!android_fallback_ios_app_id.equals("") && !android_fallback_ios_bundle_id.equals("")){
                    String url = "https://apps.apple.com/us/app/id"+android_fallback_ios_app_id;
                    Log.d(pluginName,"build ios fallback "+url);
                    a_2.d_2.a_3 iosparams = new a_2.d_2.a_3(android_fallback_ios_bundle_id);
                    iosparams.a.putString("isi", android_fallback_ios_app_id);
                    iosparams.a.putParcelable("ifl", Uri.parse(url));
                    iosparams.a.putString("imv", "1.0");
                    builder.c.putAll(new a_2.d_2(iosparams.a, (byte) 0).a);
                }

                // A prebuilt "dynamicLink" in the bundle is used as is; otherwise the long link is
                // assembled by hand below.
                e.a(builder.b);
                Bundle linkParameters = new a_2(builder.b).a;
                e.a(linkParameters);
                Uri longLink = linkParameters.getParcelable("dynamicLink");
                if (longLink == null) {
                    // assemble the long link from the domain prefix and the link parameters
                    Uri.Builder uriBuilder = new Uri.Builder();
                    Uri prefix = Uri.parse(linkParameters.getString("domainUriPrefix"));
                    uriBuilder.scheme(prefix.getScheme());
                    uriBuilder.authority(prefix.getAuthority());
                    uriBuilder.path(prefix.getPath());
                    Bundle linkQuery = linkParameters.getBundle("parameters");
                    // Query order follows the bundle's key iteration, values are sent through
                    // toString(), and null entries are dropped.
                    for (String key : linkQuery.keySet()) {
                        Object value = linkQuery.get(key);
                        if (value != null) {
                            uriBuilder.appendQueryParameter(key, value.toString());
                        }
                    }
                    longLink = uriBuilder.build();
                }
                Log.d(pluginName, "The long URL is: " + longLink.toString());

                // This IllegalArgumentException is not a JSONException, so it leaves callCommand
                // uncaught; the long link has already been logged by then.
                if (builder.b.getString("apiKey") == null) {
                    throw new IllegalArgumentException("Missing API key. Set with setApiKey().");
                }
                e linksImpl = builder.a;
                Bundle builderParameters = builder.b;
                e.a(builderParameters);
                // The short link arrives asynchronously through the listener, never through the
                // result object; the long link goes along as the fallback.
                linksImpl.a.doWrite(new j(builderParameters))
                        .addOnCompleteListener(new LinkBuildCompleteListener(this, link, longLink));
            }else if(cmd.equals("getOpenFromLink")){
                // Reads whatever init's listener has stored so far, which may still be the initial
                // "".
                result.put("link",openedLink);
            }
        }catch (JSONException e){
            e.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onConncectionStatusChanged(boolean state) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void init(Activity activity) {
        if(!initialized) {
            Intent intent = activity.getIntent();
            // The returned task resolves with the link data carried by the given intent.
            Task<c_2> cTask = b_2.a().a(intent);

            OnSuccessListener<c_2> onSuccessListener = new OnSuccessListener<c_2>() {
                @Override
                public void onSuccess(c_2 pendingDynamicLinkData) {
                    // A null result, or one without its link, means the intent carried no link,
                    // and openedLink keeps its earlier value.
                    if (pendingDynamicLinkData != null) {
                        openedLink = (pendingDynamicLinkData.a != null &&
                                pendingDynamicLinkData.a.a != null)
                                ? Uri.parse(pendingDynamicLinkData.a.a).toString() : openedLink;
                        Log.d(pluginName, "application opened from link " + openedLink);
                    }
                }
            };
            // A failure only logs, leaving openedLink as it was.
            cTask.addOnSuccessListener(onSuccessListener)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d(pluginName,"application get url failed");
                        }
                    });
            // Set as soon as the listeners are registered, before the task completes, so a repeat
            // init cannot start a second lookup.
            initialized = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Holds the requested link and the long link so that the completion callback can report either
     * one.
     */
    static class LinkBuildCompleteListener implements OnCompleteListener<d_2> {
        final ralnevo_FirebaseDynamicLink plugin;
        final String requestLink;
        final Uri longLink;

        LinkBuildCompleteListener(ralnevo_FirebaseDynamicLink plugin, String link, Uri uri) {
            this.plugin = plugin;
            this.requestLink = link;
            this.longLink = uri;
        }

        @Override
        public void onComplete(Task<d_2> task) {
            // Both keys go in first, so the event still carries "url" and "request_link" if the
            // later put fails.
            JSONObject result = new JSONObject();
            try {
                result.put("url", "");
                result.put("request_link", this.requestLink);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The long link is the default, used when the request fails or its result yields
            // nothing.
            String shortLink = this.longLink.toString();
            if (task.isSuccessful()) {
                try {
                    // A NullPointerException here is caught and leaves shortLink as the long link.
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
            // Raised on every completion, success or failure, so callers always receive exactly
            // one event per completed request.
            ralnevo.raiseRalneVoEvent(this.plugin.pluginName, "onLinkBuildComplete", result);
        }
    }
}
