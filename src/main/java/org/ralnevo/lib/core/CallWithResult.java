/*
 * Single-method callback whose return value UIWithResultDeadlock hands back to the blocked thread.
 */
package org.ralnevo.lib.core;

public interface CallWithResult<T> {
	public T call();
}
