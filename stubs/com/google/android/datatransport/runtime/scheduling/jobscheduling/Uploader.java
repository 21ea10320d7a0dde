// Stand-in for Google's data transport Uploader (its runtime is served, but no release holds these
// R8-named members). Its members do no work: they record each call in standin.Calls. Called members
// only.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import standin.Calls;

public class Uploader {
    public static Object i(Uploader uploader) {
        return Calls.add("Uploader.i", uploader);
    }
}
