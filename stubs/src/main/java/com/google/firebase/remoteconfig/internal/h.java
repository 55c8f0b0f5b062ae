// Stand-in for Firebase Remote Config's server (Firebase's servers can't be had here). A fetch is
// answered from the cached fetch while it is younger than the expiration; else the server's
// template is read: the file named by the system property "firebase.remoteconfig.template", or
// remote_config_template.json beside the stubs, whose "entries" become the fetched values.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONObject;

public class h {
    public static Continuation<f, Task<f>> a(final g handler, final long expirationSeconds) {
        return cached -> {
            f last = cached.getResult();
            if (last != null && System.currentTimeMillis() - last.b.getTime() < expirationSeconds * 1000) {
                return Tasks.forResult(last);
            }
            String file = System.getProperty("firebase.remoteconfig.template");
            try (InputStream in = file != null ? new FileInputStream(file) : h.class.getResourceAsStream("/remote_config_template.json");
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                JSONObject template = new JSONObject(scanner.next());
                return handler.d.a(new f(template.getJSONObject("entries"), new Date()));
            } catch (Exception e) {
                return Tasks.forException(new Exception("Fetch failed: " + e.getMessage(), e));
            }
        };
    }
}
