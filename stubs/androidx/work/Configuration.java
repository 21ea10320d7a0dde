// Stand-in for WorkManager's Configuration (WorkManager's internals are not served). Called members
// only.
package androidx.work;

public class Configuration {}
