// Stand-in for Flutter's ActivityPluginBinding (Flutter's embedding is not served): the activity a
// plugin is attached to, and the activity-result listeners it adds. Called members only.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import io.flutter.plugin.common.PluginRegistry;
import java.util.ArrayList;
import java.util.List;

public class ActivityPluginBinding {
    private final Activity activity;
    private final List<PluginRegistry.ActivityResultListener> listeners = new ArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        listeners.add(listener);
    }

    /** Hands the result to the listeners until one handles it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginRegistry.ActivityResultListener l : new ArrayList<>(listeners)) {
            if (l.onActivityResult(requestCode, resultCode, data)) return true;
        }
        return false;
    }
}
