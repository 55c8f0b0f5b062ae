package org.ralnevo.lib;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;

/**
 * Completion handler for "fetch". It raises exactly one event per fetch: onSuccess with an empty
 * payload, or onFailed.
 */
class ralnevo_FirebaseRemoteConfig$1 implements OnCompleteListener<Void> {
    final ralnevo_FirebaseRemoteConfig config;

    ralnevo_FirebaseRemoteConfig$1(ralnevo_FirebaseRemoteConfig cfg) {
        this.config = cfg;
    }

    @Override
    public void onComplete(Task<Void> task) {
        JSONObject result = new JSONObject();
        String evname;
        if (task.isSuccessful()) {
            evname = ralnevo_FirebaseRemoteConfig.successEvent;
        } else {
            evname = ralnevo_FirebaseRemoteConfig.failedEvent;
            Exception e = task.getException();

            // "error" is added only when the task carries an exception, so onFailed can arrive
            // with an empty object.
            if (e != null) {
                try {
                    result.put("error", e.toString());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        ralnevo.raiseRalneVoEvent(this.config.pluginName, evname, result);
    }
}
