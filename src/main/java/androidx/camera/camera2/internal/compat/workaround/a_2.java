package androidx.camera.camera2.internal.compat.workaround;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.arch.core.util.Function;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.CameraRepository;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;

import dev.steenbakker.mobile_scanner.MobileScanner;

import io.flutter.embedding.android.KeyChannelResponder;
import io.flutter.embedding.android.KeyboardManager;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.webviewflutter.PigeonApiAndroidMessage;
import io.flutter.plugins.webviewflutter.PigeonApiCertificate;
import io.flutter.plugins.webviewflutter.PigeonApiCustomViewCallback;
import io.flutter.plugins.webviewflutter.PigeonApiDownloadListener;
import io.flutter.plugins.webviewflutter.PigeonApiGeolocationPermissionsCallback;
import io.flutter.plugins.webviewflutter.PigeonApiJavaScriptChannel;
import io.flutter.util.ViewUtils;

/**
 * One class serves as many small callbacks. Field a picks which body runs, and b holds the single
 * object that body needs. The value of a must fit the interface method being called; otherwise the
 * cast of b throws ClassCastException.
 */
public final class a_2
        implements CallbackToFutureAdapter.Resolver, Function,
        InputConnectionCompat.OnCommitContentListener, SynchronizationGuard.CriticalSection,
        OnCompleteListener,
        KeyEventChannel.EventResponseHandler,
        BasicMessageChannel.MessageHandler,
        ViewUtils.ViewVisitor {

    // Selects which callback body runs.
    public final int a;
    public final Object b;

    public a_2(Object target, int type) {
        this.a = type;
        this.b = target;
    }

    /**
     * apply ignores a. It needs b to be a Context and the argument to be a CameraX.
     */
    @Override
    public Object apply(Object arg0) {
        return ProcessCameraProvider.d(
            (Context) b,
            (CameraX) arg0
        );
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer arg0) {
        // Codes 0 to 2 each pick a target type. Any other code treats b as a ListenableFuture.
        return switch(a) {
            case 0 -> WaitForRepeatingRequestStart.a(
                (WaitForRepeatingRequestStart) b,
                arg0
            );
            case 1 -> CameraRepository.a(
                (CameraRepository) b,
                arg0
            );
            case 2 -> LiveDataObservable.d(
                (LiveDataObservable) b,
                arg0
            );
            default -> Futures.a(
                (ListenableFuture<?>) b,
                arg0
            );
        };
    }

    @Override
    public Object execute() {
        // Codes 6 to 8 pick a store or the uploader. Every other code, including 0 to 5, falls
        // through to WorkInitializer.
        return switch(a) {
            case 6 -> ((ClientHealthMetricsStore)b).loadClientMetrics();
            case 7 -> ((EventStore)b).cleanUp();
            case 8 -> Uploader.i((Uploader)b);
            default -> WorkInitializer.a((WorkInitializer)b);
        };
    }

    /**
     * This ignores a, and b must be a View.
     */
    @Override
    public boolean onCommitContent(InputContentInfoCompat arg0, int arg1, Bundle arg2) {
        return InputConnectionCompat.a(
            (View)b,
            arg0, arg1, arg2
        );
    }

    /**
     * This casts b to ImageProxy without any check.
     */
    @Override
    public void onComplete(Task arg0) {
        MobileScanner.a(
            (ImageProxy) b,
            arg0
        );
    }

    @Override
    public void onFrameworkResponse(boolean arg0) {
        // b must be the callback that receives the framework's handled flag.
        KeyChannelResponder.a(
            (KeyboardManager.Responder.OnKeyEventHandledCallback) b,
            arg0
        );
    }

    // The companion handlers are static, so they are reached through a null companion reference.
    @Override
    public void onMessage(Object arg0, BasicMessageChannel.Reply arg1) {
        // Codes 12 to 16 each pick a Pigeon API. Any other code is handled as a JavaScript channel
        // message.
        switch(a) {
            case 12 -> ((PigeonApiAndroidMessage.Companion) null).a(
                (PigeonApiAndroidMessage) b,
                arg0, arg1
            );
            case 13 -> ((PigeonApiCertificate.Companion) null).a(
                (PigeonApiCertificate) b,
                arg0, arg1
            );
            case 14 -> ((PigeonApiCustomViewCallback.Companion) null).a(
                (PigeonApiCustomViewCallback) b,
                arg0, arg1
            );
            case 15 -> ((PigeonApiDownloadListener.Companion) null).a(
                (PigeonApiDownloadListener) b,
                arg0, arg1
            );
            case 16 -> ((PigeonApiGeolocationPermissionsCallback.Companion) null).a(
                (PigeonApiGeolocationPermissionsCallback) b,
                arg0, arg1
            );
            default -> ((PigeonApiJavaScriptChannel.Companion) null).a(
                (PigeonApiJavaScriptChannel) b,
                arg0, arg1
            );
        }
    }

    @Override
    public boolean run(View arg0) {
        // b must be a Class array.
        return ViewUtils.b(
            (Class[])b,
            arg0
        );
    }
    
}
