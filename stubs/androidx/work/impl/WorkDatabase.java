// Stand-in for WorkManager's WorkDatabase (WorkManager's internals are not served). Called members
// only.
package androidx.work.impl;

public class WorkDatabase {}
