/*
 * Adapts three interfaces without holding a target. Only apply reads a: it builds a
 * DefaultSurfaceProcessor from a DynamicRange, calls WorkSpec.a on a List, or, for any other code,
 * calls PreferenceUtils.a on a Long. log and run ignore a and forward directly.
 */
package androidx.camera.core.processing;

import android.view.View;

import androidx.arch.core.util.Function;
import androidx.camera.core.DynamicRange;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.PreferenceUtils;

import com.getkeepsafe.relinker.ReLinker;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.util.ViewUtils;

import java.util.List;

public final class i
        implements Function, ReLinker.Logger, ViewUtils.ViewVisitor {

    // Selects which mapping apply performs.
    public final int a;

    public i(int kind) {
        this.a = kind;
    }

    @Override
    public Object apply(Object t) {
        return switch(a) {
            case 0 -> new DefaultSurfaceProcessor((DynamicRange) t);
            case 1 -> WorkSpec.a((List)t);
            default -> PreferenceUtils.a((Long)t);
        };
    }

    @Override
    public void log(String message) {
        FlutterJNI.b(message);
    }

    @Override
    public boolean run(View view) {
        return ViewUtils.a(view);
    }
}
