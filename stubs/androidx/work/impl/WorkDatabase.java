// Stand-in for WorkManager's WorkDatabase (WorkManager's runtime is served, but can't share a class
// path with the stand-ins of its R8-named members). Called members only.
package androidx.work.impl;

public class WorkDatabase {}
