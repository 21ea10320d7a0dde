// Stand-in for WorkManager's WorkGenerationalId (WorkManager's internals are not served). Called
// members only.
package androidx.work.impl.model;

public class WorkGenerationalId {}
