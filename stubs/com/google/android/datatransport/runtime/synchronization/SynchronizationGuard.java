// Stand-in for Google's data transport SynchronizationGuard (its runtime is served, but can't share
// a class path with the stand-ins of its R8-named members). Called members only.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
    interface CriticalSection<T> {
        T execute();
    }
}
