package androidx.appcompat.app;

import android.window.OnBackInvokedCallback;

/**
 * The back callback that PackageFlags.registerBackCallback registers. A back event runs the task it
 * was built with.
 */
public final class c_2 implements OnBackInvokedCallback {

	public final Runnable a;

	public c_2(Runnable task) {
		this.a = task;
	}

	@Override
	public void onBackInvoked() {
		a.run();
	}

}
