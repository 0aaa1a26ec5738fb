package com.belnebex.interfaces;

/**
 * Activity lifecycle events that the controller hands on.
 */
public interface IActivityEvents {
    void onActivityCreate();
    void onActivityResume();
    void onActivityPause();
    void onActivityDestroy();
}
