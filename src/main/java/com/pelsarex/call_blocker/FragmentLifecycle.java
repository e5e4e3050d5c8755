/*
 * Pause and resume callbacks, each taking an int, that implementing fragments act on.
 */
package com.pelsarex.call_blocker;

public interface FragmentLifecycle {
    void onPauseFragment(int x);
    void onResumeFragment(int x);
}
