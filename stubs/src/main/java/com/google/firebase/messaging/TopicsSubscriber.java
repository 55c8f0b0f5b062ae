// Stand-in for Firebase messaging (Firebase's servers can't be had here): the topics this install
// is subscribed to are kept in the app's "com.google.firebase.messaging" preferences, as "topics".
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class TopicsSubscriber {
    private final SharedPreferences prefs;

    TopicsSubscriber(Context context) {
        prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    synchronized Task<Void> update(String topic, boolean subscribe) {
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
        if (subscribe) topics.add(topic);
        else topics.remove(topic);
        prefs.edit().putStringSet("topics", topics).commit();
        return Tasks.forResult(null);
    }
}
