/*
 * Callback that GlobalPrivacyDialog runs after dismissing itself from cancel.
 */
package com.wellarex.job.component;

public interface OnMyCancelListener {

    void onCancel();

}
