// Stand-in for Firebase Instance ID: the id and the push token are random UUIDs made once and kept
// in the app's SharedPreferences; the answer is a completed Play services Task.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        Context app;
        try {
            // getInstance takes no Context, so the running Application is looked up.
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        if (app == null) return Tasks.forException(new IllegalStateException("No application"));
        SharedPreferences prefs = app.getSharedPreferences("standin.firebase.iid", Context.MODE_PRIVATE);
        final String id = stored(prefs, "id"), token = stored(prefs, "token");
        return Tasks.forResult(new InstanceIdResult() {
            public String getId() { return id; }

            public String getToken() { return token; }
        });
    }

    private static String stored(SharedPreferences prefs, String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
