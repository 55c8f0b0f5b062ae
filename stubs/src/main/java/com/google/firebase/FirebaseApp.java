// Stand-in for Firebase's app (Firebase's servers can't be had here): set up at start-up by
// FirebaseInitProvider from the application, with the API key of the app's google_api_key string.
// The services' instances belong to one app; a new application (a new process) makes a new one.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;
    private final String apiKey;

    private FirebaseApp(Context context) {
        this.context = context;
        int id = context.getResources().getIdentifier("google_api_key", "string", context.getPackageName());
        apiKey = id == 0 ? null : context.getString(id);
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }
}
