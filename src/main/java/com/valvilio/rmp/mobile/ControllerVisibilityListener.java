package com.valvilio.rmp.mobile;

import com.google.android.exoplayer2.ui.PlayerControlView;

/**
 * Hides the video ad's player controller whenever its visibility changes
 */
class ControllerVisibilityListener implements PlayerControlView.VisibilityListener {
    final VideoAd videoAd;

    ControllerVisibilityListener(VideoAd videoAd) {
        this.videoAd = videoAd;
    }

    /**
     * This also runs when the controls become visible, so they are hidden again right away.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        videoAd.playerView.hideController();
    }
}
