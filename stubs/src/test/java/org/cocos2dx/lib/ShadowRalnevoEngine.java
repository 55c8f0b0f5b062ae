// Stand-in for the engine's native side under Robolectric: it takes each
// ralnevo.nativeRaiseRalneVoEvent call, logs it and keeps (sdk, event, json) for tests and runs.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.core.ralnevo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ralnevo.class)
public class ShadowRalnevoEngine {
    /** Each event the game would receive: {sdk, event, json}. */
    public static final List<String[]> events = new ArrayList<>();

    @Implementation
    protected static void nativeRaiseRalneVoEvent(String sdkName, String eventName, String eventData) {
        System.out.println("[engine] " + sdkName + " " + eventName + " " + eventData);
        events.add(new String[] {sdkName, eventName, eventData});
    }

    /** The payload of the last event of that sdk and name, or null. */
    public static JSONObject last(String sdkName, String eventName) {
        for (int i = events.size() - 1; i >= 0; i--) {
            String[] e = events.get(i);
            if (e[0].equals(sdkName) && e[1].equals(eventName)) {
                try {
                    return new JSONObject(e[2]);
                } catch (JSONException ex) {
                    throw new AssertionError(ex);
                }
            }
        }
        return null;
    }

    /** How many events of that sdk and name arrived. */
    public static int count(String sdkName, String eventName) {
        int n = 0;
        for (String[] e : events) {
            if (e[0].equals(sdkName) && e[1].equals(eventName)) n++;
        }
        return n;
    }
}
