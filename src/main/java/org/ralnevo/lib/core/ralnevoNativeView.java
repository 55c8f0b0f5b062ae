package org.ralnevo.lib.core;

import android.view.View;

/**
 * One view bound by ralnevo.bindNativeView: its id, the view, the placement it shows and the
 * listener that moves, shows and releases it. A container that makes its view after binding
 * sets view then.
 */
public class ralnevoNativeView {
	final int id;
	public View view;
	final String placement;
	final IRalnevoNativeViewListener listener;

	ralnevoNativeView(int id, View view, String placement, IRalnevoNativeViewListener listener) {
		this.id = id;
		this.view = view;
		this.placement = placement;
		this.listener = listener;
	}
}
