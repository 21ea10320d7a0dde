/*
 * A Runnable carrying two ints and one target; the constructor chosen sets a, 0 for a SurfaceEdge
 * and 1 for a rear display session consumer, so callers never pass the code themselves.
 */
package androidx.camera.core.processing;

import androidx.window.area.WindowAreaControllerImpl;

public final class m implements Runnable {

	// Selects which task body runs.
	public final int a;
	public final int b;
	public final int c;
	public final Object d;

	public m(SurfaceEdge target, int firstInt, int secondInt) {
		this.a = 0;
		this.d = target;
		this.b = firstInt;
		this.c = secondInt;
	}

	public m(int firstInt, int secondInt, WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer target) {
		this.a = 1;
		this.b = firstInt;
		this.c = secondInt;
		this.d = target;
	}

	@Override
	public void run() {
		switch(a) {
			case 0: SurfaceEdge.a(
					(SurfaceEdge) d,
					b, c);
				break;
			default:
				// The ints come before the target here, matching the second constructor's
				// parameter order.
				WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer.a(
					b,
					c,
					(WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer) d);
		}
	}
	
}
