/*
 * How a rewarded video ended, reported together with its close and reward.
 */
package com.belnebex.enums;

public enum RewardedVideoFinishState {
    COMPLETED,
    SKIPPED,
    ERROR
}
