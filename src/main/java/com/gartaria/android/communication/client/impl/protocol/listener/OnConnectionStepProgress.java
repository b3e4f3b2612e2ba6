/*
 * Callback interface receiving a step number and an untyped value for that step.
 */
package com.gartaria.android.communication.client.impl.protocol.listener;

public interface OnConnectionStepProgress {
    void onStepProgress(int step, Object stepValue);
}
