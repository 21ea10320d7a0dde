// Stand-in for play-services-tasks' Task (play-services-tasks is not served). Called members only.
package com.google.android.gms.tasks;

public class Task {}
