// Stand-in for Flutter's FlutterEngine (Flutter's engine does not exist here): it holds the messenger
// that plays the Dart executor and the plugins added to it. Added plugins are attached to the engine
// at once and, when ActivityAware, to the engine's activity. Called members only.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Plugins plugins = new Plugins();
    private ActivityPluginBinding activityBinding;

    public FlutterEngine(Context context) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public final class Plugins {
        private final List<FlutterPlugin> added = new ArrayList<>();

        public void add(FlutterPlugin plugin) {
            added.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        public void attachToActivity(Activity activity) {
            activityBinding = new ActivityPluginBinding(activity);
            for (FlutterPlugin p : new ArrayList<>(added)) {
                if (p instanceof ActivityAware) ((ActivityAware) p).onAttachedToActivity(activityBinding);
            }
        }

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return activityBinding != null && activityBinding.onActivityResult(requestCode, resultCode, data);
        }

        /** Detaches every plugin from the activity, then from the engine. */
        public void removeAll() {
            for (FlutterPlugin p : new ArrayList<>(added)) {
                if (activityBinding != null && p instanceof ActivityAware) ((ActivityAware) p).onDetachedFromActivity();
                p.onDetachedFromEngine(pluginBinding);
            }
            added.clear();
            activityBinding = null;
        }
    }
}
