// Stand-in for play-services-tasks' OnCompleteListener (play-services-tasks is not served). Called
// members only.
package com.google.android.gms.tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}
