// Stand-in for Flutter's PluginRegistry (Flutter's embedding is not served). Called members only.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
