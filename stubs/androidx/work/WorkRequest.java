// Stand-in for WorkManager's WorkRequest (WorkManager's internals are not served). Called members
// only.
package androidx.work;

public class WorkRequest {}
