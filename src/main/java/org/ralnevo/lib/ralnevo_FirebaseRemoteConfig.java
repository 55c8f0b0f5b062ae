/*
 * Exposes remote configuration to the ralnevo core as a plugin: callCommand maps command names to
 * default setup, fetch, activation and typed reads. "setDefaults" copies a JSON object into a map
 * of defaults. "fetch" runs an asynchronous chain whose FetchCompleteListener raises "onSuccess"
 * or "onFailed". The getters check the activated values first, then the defaults, then a fixed
 * fallback. "getKeysByPrefix" merges matching keys from both sources. Fetching, then activating,
 * then reading is the order in which fetched values become visible to the getters.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.a_2;
import com.google.firebase.remoteconfig.b_2;
import com.google.firebase.remoteconfig.c_2;
import com.google.firebase.remoteconfig.internal.f;
import com.google.firebase.remoteconfig.internal.g;
import com.google.firebase.remoteconfig.internal.h;
import com.google.firebase.remoteconfig.internal.l;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.ralnevo.lib.core.ralnevo_plugin;

public class ralnevo_FirebaseRemoteConfig implements ralnevo_plugin{

    String pluginName = "firebase_remote_config";
    /**
     * These names are the events FetchCompleteListener raises under pluginName.
     */
    static String successEvent = "onSuccess";
    static String failedEvent = "onFailed";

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
    public String getName() {
        return pluginName;
    }

    @Override
    public void init(Activity activity) {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean callCommand(String cmd, JSONObject params, JSONObject result) {
        boolean isValid = true;
        try{
            if(cmd.equals("setDefaults")){
                isValid = setDefaults(params.getJSONObject("params"));
            }else if(cmd.equals("fetch")){
                // For example, an expiration_duration of 3600 is passed on as 3600 unless the
                // developer-mode flag below is true, in which case 0 is used.
                long freqSeconds = params.getLong("expiration_duration");
                g fetchHandler = a_2.a().f_3;
                // developer mode always fetches fresh values
                long cacheExpiration = fetchHandler.e.c.getBoolean("is_developer_mode_enabled", false) ? 0L : freqSeconds;
                // The completion listener sees the whole chain, so it reports failure from either
                // the fetch or the following success task.
                fetchHandler.d.b()
                .continueWithTask(fetchHandler.c, h.a(fetchHandler, cacheExpiration)).
                onSuccessTask(c_2.a()).
                        addOnCompleteListener(new FetchCompleteListener(this));
            }else if(cmd.equals("activateFetched")){
                a_2 config = a_2.a();
                f newConfig = config.c.a();
                // Stays false when there is nothing fetched or nothing changed, so callers can
                // tell whether activation started.
                isValid = false;
                if (newConfig != null) {
                    f oldConfig = config.d.a();

                    // A missing active config, or one whose b differs from the fetched one, counts
                    // as a change; equal data skips activation.
                    boolean containsKeysNotInOldConfig =
                            oldConfig == null || !newConfig.b.equals(oldConfig.b);

                    if (containsKeysNotInOldConfig) {
                        config.d
                                .a(newConfig)
                                .addOnSuccessListener(config.b,b_2.a(config));
                        // True means activation was queued, not finished; the listener runs later
                        // on config.b.
                        isValid = true;
                    }
                }
            }else if(cmd.equals("getBoolean")){
                String key = params.getString("key");
                l config = a_2.a().g;
                boolean actVal;
                boolean defVal = false;
                // An activated string counts only if it matches l.b (true) or l.c (false); any
                // other string falls through to the defaults.
                String activate = l.a(config.d,key);
                if(activate != null){
                    if(l.b.matcher(activate).matches()){
                        actVal = true;
                        result.put("value",actVal);
                        return isValid;
                    } else if (l.c.matcher(activate).matches()){
                        actVal = false;
                        result.put("value",actVal);
                        return isValid;
                    }
                }
                String def = l.a(config.e,key);
                if(def != null){
                    if(l.b.matcher(def).matches()){
                        defVal = true;
                    } else if (l.c.matcher(def).matches()){
                        defVal = false;
                    } else {
                        // A default that matches neither pattern, or a missing one, is passed with
                        // the key to l.a, and the reply is false.
                        l.a(key, "Boolean");
                    }
                }else{
                    l.a(key, "Boolean");
                }
                result.put("value",defVal);
            }else if(cmd.equals("getDouble")){
                String key = params.getString("key");
                l config = a_2.a().g;
                double actVal;
                double defVal = 0;
                // Activated value first, then the default, then 0 when neither exists.
                Double activate = l.b(config.d,key);
                if(activate != null){
                    actVal = activate;
                }else{
                    Double def = l.b(config.e,key);
                    if (def != null) {
                        defVal = def;
                    } else{
                        l.a(key, "Double");
                    }
                    actVal = defVal;
                }
                result.put("value",actVal);
            }else if(cmd.equals("getLong")){
                String key = params.getString("key");
                l config = a_2.a().g;
                long actVal;
                long defVal = 0;
                // Same order as getDouble, with 0 as the last fallback.
                Long activate = l.c(config.d,key);
                if(activate != null){
                    actVal = activate;
                }else{
                    Long def = l.c(config.e,key);
                    if (def != null) {
                        defVal = def;
                    } else{
                        l.a(key, "Long");
                    }
                    actVal = defVal;
                }
                result.put("value",actVal);
            }else if(cmd.equals("getString")){
                String key = params.getString("key");
                l config = a_2.a().g;
                String actVal;
                String defVal = "";
                // Same order, ending in "" when the key exists in neither source.
                String activate = l.a(config.d,key);
                if(activate != null){
                    actVal = activate;
                }else{
                    String def = l.a(config.e,key);
                    if (def != null) {
                        defVal = def;
                    } else{
                        l.a(key, "String");
                    }
                    actVal = defVal;
                }
                result.put("value",actVal);
            }else if(cmd.equals("getKeysByPrefix")){
                String prefix = params.getString("prefix");
                l config = a_2.a().g;
                if(prefix == null)
                    prefix = "";

                // A TreeSet removes keys found in both sources and orders them, so the JSON array
                // comes back sorted.
                TreeSet keys = new TreeSet();
                f activeConfig = l.a(config.d);
                if (activeConfig != null) {
                    keys.addAll(l.a(prefix, activeConfig));
                }

                f defaultConfig = l.a(config.e);
                if (defaultConfig != null) {
                    keys.addAll(l.a(prefix, defaultConfig));
                }

                result.put("keys",new JSONArray(keys));
            }
        }catch (JSONException e){
            e.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    private static boolean setDefaults(JSONObject settings){
        // Values are copied as org.json returns them, so nested objects or arrays go into the map
        // unconverted.
        Map<String, Object> configMap = new HashMap<String, Object>();
        Iterator<String> iterator = settings.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            Object value;
            try {
                value = settings.get(key);
            }catch (JSONException e){
                // A key whose value cannot be read is skipped rather than failing the whole call.
                continue;
            }
            configMap.put(key,value);
        }
        a_2.a().a(configMap);
        // Always reports success once the map has been handed over.
        return true;
    }

    /**
     * Turns the fetch chain's outcome into exactly one plugin event.
     */
    static class FetchCompleteListener implements OnCompleteListener<Void> {
        final ralnevo_FirebaseRemoteConfig plugin;

        FetchCompleteListener(ralnevo_FirebaseRemoteConfig plugin) {
            this.plugin = plugin;
        }

        @Override
        public void onComplete(Task<Void> task) {
            JSONObject result = new JSONObject();
            String evname;
            if (task.isSuccessful()) {
                evname = ralnevo_FirebaseRemoteConfig.successEvent;
            } else {
                evname = ralnevo_FirebaseRemoteConfig.failedEvent;
                // The error text is added only when the task exposes an exception; otherwise
                // "onFailed" carries an empty object.
                Exception e = task.getException();

                if (e != null) {
                    try {
                        result.put("error", e.toString());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            ralnevo.raiseRalneVoEvent(this.plugin.pluginName, evname, result);
        }
    }
}
