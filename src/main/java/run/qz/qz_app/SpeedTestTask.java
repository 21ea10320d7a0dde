package run.qz.qz_app;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * Passes a speed-test outcome to the method-channel result: mode 0 delivers
 * the result list, any other mode reports the exception.
 */
public final class SpeedTestTask implements Runnable {
    public final MethodChannel.Result result;

    public final Object payload;

    public final int mode;

    public SpeedTestTask(MethodChannel.Result result, Object payload, int mode) {
        this.mode = mode;
        this.result = result;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Mode 0 requires payload to be a List, and any other mode requires an Exception. A
        // mismatched payload throws ClassCastException here, on the thread running this task.
        switch (mode) {
            case 0:
                NodeSpeedTestPlugin.deliverResults(result, (List) payload);
                break;
            default:
                NodeSpeedTestPlugin.reportFailure(result, (Exception) payload);
                break;
        }
    }

}
