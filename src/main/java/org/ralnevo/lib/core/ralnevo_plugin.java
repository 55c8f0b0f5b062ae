package org.ralnevo.lib.core;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * What every plugin implements. ralnevo routes the script's commands by getName and forwards the
 * activity's lifecycle, back presses, activity results and network changes to each plugin.
 */
public interface ralnevo_plugin {
	String getName();

	boolean callCommand(String command, JSONObject params, JSONObject result);

	void init(Activity activity);

	void onStart();

	void onStop();

	void onResume();

	void onPause();

	void onDestroy();

	void onConncectionStatusChanged(boolean connected);

	boolean onBackPressed();

	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
