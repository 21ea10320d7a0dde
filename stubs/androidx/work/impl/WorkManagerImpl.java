// Stand-in for WorkManager's WorkManagerImpl (WorkManager's internals are not served). Called
// members only.
package androidx.work.impl;

public class WorkManagerImpl {}
