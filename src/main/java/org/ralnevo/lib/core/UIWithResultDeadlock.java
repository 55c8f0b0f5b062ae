/*
 * Runs a CallWithResult on the Android main looper and blocks the calling thread until it returns,
 * unless abort releases the wait first. The latch and abort flags are static, so all instances
 * share one pending call. ralnevo's before* lifecycle methods set ignore and call abort, which
 * frees a blocked caller. Callers must not be on the main thread, because the posted task would
 * queue behind the blocked await.
 */
package org.ralnevo.lib.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class UIWithResultDeadlock<T> {
    /**
     * While ignore[0] is true, set by ralnevo's before* methods, execute returns at once
     * without running the callable. The lifecycle handlers clear it.
     */
    public static final Boolean[] ignore = new Boolean[]{false};

	private CallWithResult<T> callable;
	private static final CountDownLatch[] latch = new CountDownLatch[1];
	
	private static boolean aborted = false;
	private static boolean callbackStarted = false;
	private T result = null;

    public UIWithResultDeadlock(CallWithResult<T> callable) {
		this.callable = callable;
	}

	/**
	 * Does nothing once the task has started running, so a started callable finishes and counts
	 * the latch down itself.
	 */
	public static void abort() {
		synchronized (UIWithResultDeadlock.latch) {
			if (UIWithResultDeadlock.latch[0] == null) {
					return;
			}
			if (UIWithResultDeadlock.callbackStarted) {
				return;
			}
			if (UIWithResultDeadlock.latch[0].getCount() == 0) {
				return;
			}
			UIWithResultDeadlock.aborted = true;
			while (UIWithResultDeadlock.latch[0].getCount() > 0) {
				UIWithResultDeadlock.latch[0].countDown();
			}
		}
	}
	
	public final T execute() {
		synchronized (ignore) {
			if (ignore[0]) return result;
		}
		synchronized (UIWithResultDeadlock.latch) {
			UIWithResultDeadlock.latch[0] = new CountDownLatch(1);
			aborted = false;
			callbackStarted = false;
		}
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				// An aborted call that the worker has not removed yet must not run.
				synchronized (UIWithResultDeadlock.latch) {
					if (aborted) return;
					callbackStarted = true;
				}
				UIWithResultDeadlock.this.result = callable.call();
				latch[0].countDown();
			}
		};
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(task);
		try {
			latch[0].await();
		} catch (InterruptedException e) {
			aborted = true;
		}
		synchronized (UIWithResultDeadlock.latch) {

			if (aborted) {
				// An aborted call removes its still-queued task and returns result, which is null
				// for a fresh instance.
				handler.removeCallbacks(task);
			}
		}

        UIWithResultDeadlock.latch[0] = null;
        return result;
		
	}
}
