// Stand-in for Firebase Remote Config (Firebase's servers can't be had here): see internal/h.
// The getters: a value of the active or default set, read as text, number or true/false.
package com.google.firebase.remoteconfig.internal;

import android.util.Log;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class l {
    public static final Pattern b = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern c = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    /** Active values. */
    public final ConfigCache d;
    /** Default values. */
    public final ConfigCache e;

    public l(ConfigCache active, ConfigCache defaults) {
        d = active;
        e = defaults;
    }

    public static String a(ConfigCache cache, String key) {
        // Values live only in memory here, so they are gone once the process ends, unlike Firebase
        // Remote Config, which keeps its config caches on disk.
        f values = cache.a();
        return values == null || !values.a.has(key) ? null : values.a.optString(key);
    }

    public static Double b(ConfigCache cache, String key) {
        String value = a(cache, key);
        try {
            return value == null ? null : Double.valueOf(value);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static Long c(ConfigCache cache, String key) {
        String value = a(cache, key);
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static void a(String key, String type) {
        Log.w("FirebaseRemoteConfig", String.format("No value of type '%s' exists for parameter key '%s'.", type, key));
    }

    public static f a(ConfigCache cache) {
        return cache.a();
    }

    public static Set<String> a(String prefix, f values) {
        Set<String> keys = new TreeSet<>();
        for (Iterator<String> it = values.a.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith(prefix)) keys.add(key);
        }
        return keys;
    }
}
