// Stand-in for camera-core's Quirks (CameraX is not served): the quirks a device has, looked up by
// class. Called members only.
package androidx.camera.core.impl;

import java.util.ArrayList;
import java.util.List;

public class Quirks {
    private final List<Quirk> quirks;

    public Quirks(List<Quirk> quirks) {
        this.quirks = new ArrayList<>(quirks);
    }

    public <T extends Quirk> T get(Class<T> quirkClass) {
        for (Quirk quirk : quirks) {
            if (quirk.getClass() == quirkClass) return quirkClass.cast(quirk);
        }
        return null;
    }

    public <T extends Quirk> List<T> getAll(Class<T> quirkClass) {
        List<T> found = new ArrayList<>();
        for (Quirk quirk : quirks) {
            if (quirkClass.isInstance(quirk)) found.add(quirkClass.cast(quirk));
        }
        return found;
    }
}
