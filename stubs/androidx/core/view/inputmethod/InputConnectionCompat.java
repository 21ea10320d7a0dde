// Stand-in for androidx.core's InputConnectionCompat (no served release holds its a, so this class
// takes the place of the one in androidx.core's AAR). Its members do no work: they record each call
// in standin.Calls. Called members only.
package androidx.core.view.inputmethod;

import standin.Calls;
import android.os.Bundle;
import android.view.View;

public class InputConnectionCompat {
    public static boolean a(View view, InputContentInfoCompat info, int flags, Bundle opts) {
        Calls.add("InputConnectionCompat.a", view, info, flags, opts);
        return false;
    }

    public interface OnCommitContentListener {
        boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts);
    }
}
