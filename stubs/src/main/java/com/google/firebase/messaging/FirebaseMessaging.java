// Stand-in for Firebase messaging (Firebase's servers can't be had here): see TopicsSubscriber.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /** The topic subscriber, once it is ready. */
    public final Task<TopicsSubscriber> b;
    private final FirebaseApp app = FirebaseApp.getInstance();

    private FirebaseMessaging() {
        b = Tasks.forResult(new TopicsSubscriber(app.getApplicationContext()));
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }
}
