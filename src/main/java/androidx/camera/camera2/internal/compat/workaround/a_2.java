/*
 * Implements several unrelated callback interfaces by forwarding each callback to a static helper,
 * passing the stored target b together with the callback's own arguments. Where one interface
 * method has several possible helpers, the int a chooses among them. Methods without a switch
 * ignore a. The caller must create the object with a code and a target that fit the interface it
 * will be invoked through. b is cast to whatever the chosen branch needs, so a mismatch surfaces
 * only at callback time, as a ClassCastException.
 */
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

public final class a_2
        implements CallbackToFutureAdapter.Resolver, Function,
        InputConnectionCompat.OnCommitContentListener, SynchronizationGuard.CriticalSection,
        OnCompleteListener,
        KeyEventChannel.EventResponseHandler,
        BasicMessageChannel.MessageHandler,
        ViewUtils.ViewVisitor {

    // Selects which callback body runs.
    public final int a;
    /**
     * First argument handed to the forwarded helper; the runtime type it must have depends on
     * which method is invoked and, for switched methods, on a.
     */
    public final Object b;

    /**
     * The target comes first and the code second, the reverse of the processing package's
     * four-argument Runnable.
     */
    public a_2(Object target, int type) {
        this.a = type;
        this.b = target;
    }

    @Override
    public Object apply(Object cameraX) {
        // Ignores a; b must be a Context and the incoming value a CameraX, and whatever
        // ProcessCameraProvider.d returns is passed straight back.
        return ProcessCameraProvider.d(
            (Context) b,
            (CameraX) cameraX
        );
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Codes 0 to 2 each pick one target; any other value falls through to the Futures.a
        // branch, including codes meant for other methods here.
        return switch(a) {
            case 0 -> WaitForRepeatingRequestStart.a(
                (WaitForRepeatingRequestStart) b,
                completer
            );
            case 1 -> CameraRepository.a(
                (CameraRepository) b,
                completer
            );
            case 2 -> LiveDataObservable.d(
                (LiveDataObservable) b,
                completer
            );
            // For example, a = 5 lands here, so b must then be a ListenableFuture or the cast
            // fails.
            default -> Futures.a(
                (ListenableFuture<?>) b,
                completer
            );
        };
    }

    @Override
    public Object execute() {
        // Codes 6 and 7 call instance methods directly on b, and 8 forwards to Uploader.i; every
        // other code reaches WorkInitializer.a, so b must be a WorkInitializer in that case.
        return switch(a) {
            case 6 -> ((ClientHealthMetricsStore)b).loadClientMetrics();
            case 7 -> ((EventStore)b).cleanUp();
            case 8 -> Uploader.i((Uploader)b);
            default -> WorkInitializer.a((WorkInitializer)b);
        };
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        // Ignores a; b must be the View, and the boolean from InputConnectionCompat.a becomes this
        // listener's answer.
        return InputConnectionCompat.a(
            (View)b,
            inputContentInfo, flags, opts
        );
    }

    @Override
    public void onComplete(Task task) {
        // Ignores a; b must be an ImageProxy, and the completed task is passed along unchanged.
        MobileScanner.a(
            (ImageProxy) b,
            task
        );
    }

    @Override
    public void onFrameworkResponse(boolean isEventHandled) {
        // Ignores a; b must be the handled-event callback, and the boolean from the framework is
        // forwarded as is.
        KeyChannelResponder.a(
            (KeyboardManager.Responder.OnKeyEventHandledCallback) b,
            isEventHandled
        );
    }

    // The companion handlers are static, so they are reached through a null companion reference.
    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Codes 12 to 16 each map to one Pigeon API type; any other code runs the JavaScript
        // channel branch, so b must then be a PigeonApiJavaScriptChannel.
        switch(a) {
            case 12 -> ((PigeonApiAndroidMessage.Companion) null).a(
                (PigeonApiAndroidMessage) b,
                message, reply
            );
            case 13 -> ((PigeonApiCertificate.Companion) null).a(
                (PigeonApiCertificate) b,
                message, reply
            );
            case 14 -> ((PigeonApiCustomViewCallback.Companion) null).a(
                (PigeonApiCustomViewCallback) b,
                message, reply
            );
            case 15 -> ((PigeonApiDownloadListener.Companion) null).a(
                (PigeonApiDownloadListener) b,
                message, reply
            );
            case 16 -> ((PigeonApiGeolocationPermissionsCallback.Companion) null).a(
                (PigeonApiGeolocationPermissionsCallback) b,
                message, reply
            );
            default -> ((PigeonApiJavaScriptChannel.Companion) null).a(
                (PigeonApiJavaScriptChannel) b,
                message, reply
            );
        }
    }

    @Override
    public boolean run(View view) {
        // Here b holds a Class array rather than a single receiver, and the visitor's result comes
        // from ViewUtils.b.
        return ViewUtils.b(
            (Class[])b,
            view
        );
    }
    
}
