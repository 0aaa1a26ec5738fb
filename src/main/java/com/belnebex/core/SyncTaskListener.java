package com.belnebex.core;

/**
 * Receives a SyncTask's response body, or null when the request failed.
 */
interface SyncTaskListener {
    void onReceiveResponse(SyncTask task, String response);
}
