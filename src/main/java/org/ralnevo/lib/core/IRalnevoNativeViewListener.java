package org.ralnevo.lib.core;

/**
 * The container behind a bound native view. ralnevoNativeViewUtilities and
 * ralnevo.releaseNativeView place, show, fade, measure and remove the view through it.
 */
public interface IRalnevoNativeViewListener {
	void setFrame(float x, float y, float width, float height);

	void setVisible(boolean visible);

	void setAlpha(float alpha);

	float getWidth();

	float getHeight();

	void remove();
}
