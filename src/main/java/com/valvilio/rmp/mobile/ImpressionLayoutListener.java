package com.valvilio.rmp.mobile;

import android.view.ViewTreeObserver;

class ImpressionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ImpressionRecorder.ImpressionListener listener;
    final ImpressionRecorder recorder;

    ImpressionLayoutListener(ImpressionRecorder recorder, ImpressionRecorder.ImpressionListener listener) {
        this.recorder = recorder;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {

        // The onGlobalLayout callback can potentially be called multiple times
        // The synchronized block and the recorded flag ensure the impression is only reported once
        synchronized (recorder.lock) {
            if (ImpressionRecorder.isViewOnScreen(recorder, recorder.view) && !recorder.impressionRecorded) {
                listener.onImpressionRecorded(recorder.view);
                recorder.impressionRecorded = true;
            }
        }
    }
}
