/*
 * Adapts the ad lifecycle interface to Chartboost with one-line pass-throughs, so it keeps no
 * state of its own and needs ralnevo.init to have stored the activity before any callback arrives.
 */
package org.ralnevo.lib.admob_chartboost;

import com.chartboost.sdk.Chartboost;

import org.ralnevo.lib.admob.IAdmobAdapter;
import org.ralnevo.lib.core.ralnevo;

/**
 * Forwards each lifecycle callback to Chartboost, always with the activity held by ralnevo.
 */
public class ralnevo_Admob_Chartboost implements IAdmobAdapter {

	@Override
	public final void onStart() {
		Chartboost.onStart(ralnevo.getActivity());
	}

	@Override
	public final void onPause() {
		Chartboost.onPause(ralnevo.getActivity());
	}

	@Override
	public final void onStop() {
		Chartboost.onStop(ralnevo.getActivity());
	}

	@Override
	public final void onResume() {
		Chartboost.onResume(ralnevo.getActivity());
	}

	@Override
	public final void onDestroy() {
		Chartboost.onDestroy(ralnevo.getActivity());
	}

	@Override
	public final void setConsent(boolean hasUserConsent) {
		// Consent is inverted here: hasUserConsent false asks Chartboost to restrict data
		// collection, and true lifts the restriction.
		Chartboost.restrictDataCollection(ralnevo.getActivity(), !hasUserConsent);
	}

	@Override
	public final void onBackPressed() {
		Chartboost.onBackPressed();
	}
}
