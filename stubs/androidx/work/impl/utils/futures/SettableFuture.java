// Stand-in for WorkManager's SettableFuture (WorkManager's internals are not served). Called
// members only.
package androidx.work.impl.utils.futures;

public class SettableFuture {}
