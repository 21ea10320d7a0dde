/*
 * Holds three arguments and forwards them to one of two static helpers, depending on which
 * interface method is invoked. attachCompleter adds the completer and calls
 * DefaultSurfaceProcessor.e, while execute calls DefaultScheduler.b. There is no type code, so the
 * caller must fill a, b and c with the types the method it will invoke expects.
 */
package androidx.camera.core.processing;

import androidx.camera.core.DynamicRange;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class g implements CallbackToFutureAdapter.Resolver, SynchronizationGuard.CriticalSection {

	public final Object a;
	public final Object b;
	public final Object c;
	
	public g(Object first, Object second, Object third) {
		this.a = first;
		this.b = second;
		this.c = third;
	}

	@Override
	public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
		return DefaultSurfaceProcessor.e(
			(DefaultSurfaceProcessor) a,
			(DynamicRange) b,
			(ShaderProvider) c,
			completer
			);
	}

	@Override
	public Object execute() {
		return DefaultScheduler.b(
			(DefaultScheduler) a,
			(TransportContext) b,
			(EventInternal) c
			);
	}
	
}
