/*
 * Callback that GlobalPrivacyDialog runs when OK is tapped, before dismissing.
 */
package com.wellarex.job.component;

public interface OnConfirmListener {
    void onConfirm();
}
