package org.ralnevo.lib.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.javascript.AppActivity;
import com.google.firebase.provider.FirebaseInitProvider;

import org.cocos2dx.lib.ShadowRalnevoEngine;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts AppActivity as Android does and calls in as the game's script does. */
public final class Game {
    public static ActivityController<AppActivity> controller;

    /** Starts a fresh AppActivity: ralnevo holds only the plugins it registers. */
    public static AppActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));
    }

    public static AppActivity start(Intent intent) {
        // A new process: AppActivity registers the plugins again.
        try {
            java.lang.reflect.Field registered = AppActivity.class.getDeclaredField("pluginsRegistered");
            registered.setAccessible(true);
            registered.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ralnevo.plugins.clear();
        ralnevo.nativeViewMap.clear();
        ShadowRalnevoEngine.events.clear();
        ShadowLog.clear();
        // Android creates the manifest's providers with the application; Robolectric leaves that to us.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "org.cocos2dx.javascript.firebaseinitprovider");
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** The registered plugin of that name, as the store or the system would reach it. */
    public static ralnevo_plugin plugin(String name) {
        for (ralnevo_plugin plugin : ralnevo.plugins) {
            if (plugin.getName().equals(name)) return plugin;
        }
        throw new AssertionError("no plugin " + name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's callCommand, made on the main thread, then the answers it posts. */
    public static JSONObject call(String plugin, String command, String params) throws Exception {
        JSONObject result = new JSONObject(ralnevo.callCommand(plugin, command, params));
        idle();
        return result;
    }

    /** The game's callCommand made from its own thread, while the main looper runs. */
    public static JSONObject callOffMain(String plugin, String command, String params) throws Exception {
        return new JSONObject(offMain(() -> ralnevo.callCommand(plugin, command, params)));
    }

    /** Runs work on a thread of its own while the main looper runs, as the game's thread does. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        thread.start();
        while (thread.isAlive()) {
            idle();
            thread.join(5);
        }
        idle();
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /** The messages logged under a tag since the start. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** The views of ralnevoNativeViewUtilities, for the script's native-view calls. */
    public static void setRect(int id, float x, float y, float w, float h) {
        ralnevoNativeViewUtilities.setNativeViewRect(id, x, y, w, h);
        idle();
    }

    public static void setVisible(int id, boolean visible) {
        ralnevoNativeViewUtilities.setNativeViewVisibility(id, visible);
        idle();
    }

    public static void setOpacity(int id, float opacity) {
        ralnevoNativeViewUtilities.setNativeViewOpacity(id, opacity);
        idle();
    }

    public static float[] sizeInPixels(int id) {
        return ralnevoNativeViewUtilities.getNativeViewSizeInPixels(id);
    }

    public static float[] contentSize(int id) {
        return new float[] {ralnevoNativeViewUtilities.getNativeViewContentWidth(id), ralnevoNativeViewUtilities.getNativeViewContentHeight(id)};
    }

    public static android.view.View view(int id) {
        return ralnevo.nativeViewMap.get(id).view;
    }
}
