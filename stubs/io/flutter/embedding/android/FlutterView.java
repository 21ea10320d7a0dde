// Stand-in for Flutter's FlutterView (Flutter's embedding is not served): a plain FrameLayout.
// Called members only.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

public class FlutterView extends FrameLayout {
    public FlutterView(Context context) {
        super(context);
    }
}
