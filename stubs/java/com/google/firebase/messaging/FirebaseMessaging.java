// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase, not served by any
// registry). There is no push server here: a topic subscription is checked like Firebase checks
// topic names, logged, and answered with a completed Task (failed for an invalid name).
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            Log.w(TAG, "subscribe refused, invalid topic name: \"" + topic + "\"");
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        // Completes the Task at once without contacting any server, unlike Firebase, whose Task
        // completes only after the messaging backend confirms the subscription.
        Log.i(TAG, "subscribed to topic " + topic);
        return Tasks.forResult(null);
    }
}
