/*
 * A float width and height pair; the getters are final, and the fields can be written only by
 * package code or by subclasses.
 */
package org.ralnevo.lib.core;

public class Size {
	protected float width;
	protected float height;
	public final float getWidth(){return width;}
	public final float getHeight(){return height;}
	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
