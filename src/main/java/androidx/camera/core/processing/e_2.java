/*
 * A Runnable with no arguments that runs one of three static calls: code 0, code 1, or any other
 * value for the broadcast receiver call.
 */
package androidx.camera.core.processing;

import com.appsflyer.internal.AFj1rSDK;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class e_2 implements Runnable {

	// Selects which task body runs.
	public final int a;
	
	public e_2(int type) {
		this.a = type;
	}

	@Override
	public void run() {
		switch(a) {
			case 0: DefaultSurfaceProcessor.f();
				break;
			case 1: AFj1rSDK.e();
				break;
			default: AlarmManagerSchedulerBroadcastReceiver.a();
				break;
		}
	}
	
}
