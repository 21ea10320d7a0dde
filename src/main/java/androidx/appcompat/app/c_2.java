package androidx.appcompat.app;

import android.window.OnBackInvokedCallback;

/**
 * The back callback that PackageFlags.registerBackCallback registers. A back event runs the task it
 * was built with.
 */
public final class c_2 implements OnBackInvokedCallback {

	public final Runnable task;

	public c_2(Runnable task) {
		this.task = task;
	}

	@Override
	public void onBackInvoked() {
		task.run();
	}

}
