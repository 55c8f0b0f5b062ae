// Stand-in for Firebase messaging (Firebase's servers can't be had here): see TopicsSubscriber.
// Subscribes to its topic once the subscriber is ready.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

public final class s implements SuccessContinuation<TopicsSubscriber, Void> {
    private final String topic;

    public s(String topic) {
        this.topic = topic;
    }

    @Override
    public Task<Void> then(TopicsSubscriber subscriber) {
        return subscriber.update(topic, true);
    }
}
