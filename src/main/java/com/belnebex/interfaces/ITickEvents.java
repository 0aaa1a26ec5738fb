package com.belnebex.interfaces;

/**
 * The controller's one-second tick.
 */
public interface ITickEvents {
    void onExecTickLogic();
}
