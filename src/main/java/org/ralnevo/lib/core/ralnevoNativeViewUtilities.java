/*
 * Helpers that the native layer calls with ids returned by ralnevo.bindNativeView. Each one looks
 * the id up in ralnevo.nativeViewMap, and an unknown id is logged and gives a no-op or zeros.
 * Setters hand the change to the view's listener on the UI thread, while getters answer at once on
 * the calling thread. Released ids stay in the map, so calls with them still reach their listener.
 */
package org.ralnevo.lib.core;

import android.app.Activity;
import android.util.Log;
import android.view.View;

class ralnevoNativeViewUtilities {
    public static void setNativeViewRect(int id, float x, float y, float w, float h) {
        if (!ralnevo.nativeViewMap.containsKey(id)) {
            Log.e("cocos2d-x", String.format("[ralnevo_Admob] id %d is not contained in the Views map", id));
            return;
        }

        Log.d(ralnevo.logTag, "setNativeViewRect: id:" + id + " x: " + x + " y: " + y + " w: " + w + " h: " + h);

        final ralnevoNativeView nativeView = ralnevo.nativeViewMap.get(id);
        Activity activity = ralnevo.getActivity();
        // runOnUiThread runs at once when the caller is already on the UI thread and otherwise
        // queues the task, so the frame may not be applied yet when this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                nativeView.listener.setFrame(x, y, w, h);
            }
        });
	}

    public static void setNativeViewVisibility(int id, boolean visible) {
        if (!ralnevo.nativeViewMap.containsKey(id)) {
            Log.e("cocos2d-x", String.format("[ralnevo_Admob] id %d is not contained in the Views map", id));
            return;
        }

        Log.d(ralnevo.logTag, "setNativeViewVisibility called");
        final ralnevoNativeView nativeView = ralnevo.nativeViewMap.get(id);
        Activity activity = ralnevo.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                nativeView.listener.setVisible(visible);
            }
        });

    }

	/**
	 * Reads the bound view's current width and height, both 0 until the view has been laid out; an
	 * unknown id returns {0, 0}.
	 */
	public static float[] getNativeViewSizeInPixels(int id) {
        if (!ralnevo.nativeViewMap.containsKey(id)) {
            Log.e("cocos2d-x", String.format("[ralnevo_Admob] id %d is not contained in the Views map", id));
            return new float[] {0.f, 0.f};
        }
		View view = ralnevo.nativeViewMap.get(id).view;
		return new float[] {view.getWidth(), view.getHeight()};
	}

    public static void setNativeViewOpacity(int id, float opacity) {
        if (!ralnevo.nativeViewMap.containsKey(id)) {
            Log.e("cocos2d-x", String.format("[ralnevo_Admob] id %d is not contained in the Views map", id));
            return;
        }

        final ralnevoNativeView nativeView = ralnevo.nativeViewMap.get(id);
        Activity activity = ralnevo.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                nativeView.listener.setAlpha(opacity);
            }
        });
    }

    public static float getNativeViewContentWidth(int id) {
        if (!ralnevo.nativeViewMap.containsKey(id)) {
            Log.e("cocos2d-x", String.format("[ralnevo_Admob] id %d is not contained in the Views map", id));
            return 0;
        }

        // Asks the listener rather than the view, so the value can differ from
        // getNativeViewSizeInPixels.
        return ralnevo.nativeViewMap.get(id).listener.getWidth();
    }

    public static float getNativeViewContentHeight(int id) {
        if (!ralnevo.nativeViewMap.containsKey(id)) {
            Log.e("cocos2d-x", String.format("[ralnevo_Admob] id %d is not contained in the Views map", id));
            return 0;
        }

        return ralnevo.nativeViewMap.get(id).listener.getHeight();
    }
}
