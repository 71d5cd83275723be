/*
 * Callback that receives the view on which an impression was recorded.
 */
package com.valvilio.rmp.mobile;

import android.view.View;

public interface ImpressionRecorder$ImpressionListener {
    void onImpressionRecorded(View recordedOnView);
}
