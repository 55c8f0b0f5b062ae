// Stand-in for Firebase messaging (Firebase's servers can't be had here): see TopicsSubscriber.
// Unsubscribes from its topic once the subscriber is ready.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

public final class r implements SuccessContinuation<TopicsSubscriber, Void> {
    private final String topic;

    public r(String topic) {
        this.topic = topic;
    }

    @Override
    public Task<Void> then(TopicsSubscriber subscriber) {
        return subscriber.update(topic, false);
    }
}
