// Stand-in for Flutter's ViewUtils (Flutter's embedding is not served). a and b are visitors of one
// view: a asks whether it has focus, b whether it is of one of the given classes. Called members
// only.
package io.flutter.util;

import android.view.View;

public class ViewUtils {
    public interface ViewVisitor {
        boolean run(View view);
    }

    public static boolean a(View view) {
        return view.hasFocus();
    }

    public static boolean b(Class[] viewTypes, View view) {
        for (Class viewType : viewTypes) {
            if (viewType.isInstance(view)) return true;
        }
        return false;
    }
}
