// Stand-in for androidx.window's WindowAreaControllerImpl (androidx.window is served, but no
// release holds these R8-named members). Its consumer's a does no work: it records each call in
// standin.Calls. Called members only.
package androidx.window.area;

import standin.Calls;

public class WindowAreaControllerImpl {
    public static class RearDisplayPresentationSessionConsumer {

        public static void a(int first, int second, RearDisplayPresentationSessionConsumer consumer) {
            Calls.add("RearDisplayPresentationSessionConsumer.a", first, second, consumer);
        }
    }
}
