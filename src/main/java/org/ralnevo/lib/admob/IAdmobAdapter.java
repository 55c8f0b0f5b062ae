package org.ralnevo.lib.admob;

/**
 * A mediation network's adapter: ralnevo_Admob forwards the activity's lifecycle, back presses
 * and the user's tracking consent to each one it was given through addAdapter.
 */
public interface IAdmobAdapter {
	void onStart();

	void onPause();

	void onStop();

	void onResume();

	void onDestroy();

	void setConsent(boolean hasUserConsent);

	void onBackPressed();
}
