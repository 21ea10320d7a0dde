// Stand-in for WorkManager's WorkerWrapper (WorkManager's internals are not served). Called members
// only.
package androidx.work.impl;

public class WorkerWrapper {}
