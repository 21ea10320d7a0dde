// Stand-in for mobile_scanner's MobileScanner (Flutter plugins are not served). Its members do no
// work: they record each call in standin.Calls. Called members only.
package dev.steenbakker.mobile_scanner;

import standin.Calls;
import androidx.camera.core.ImageProxy;
import com.google.android.gms.tasks.Task;

public class MobileScanner {
    public static void a(ImageProxy image, Task task) {
        Calls.add("MobileScanner.a", image, task);
    }
}
