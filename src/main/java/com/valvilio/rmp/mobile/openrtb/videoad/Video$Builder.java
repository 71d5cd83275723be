/*
 * Collects video ad settings through chained setters that each return this builder, then build
 * copies the mimes, durations, protocols and size into a new Video. Each build call makes a fresh
 * Video from the current values, so one builder can yield several.
 */
package com.valvilio.rmp.mobile.openrtb.videoad;

public class Video$Builder {

    private String[] mimes = new String[0];

    private int minDuration;
    private int maxDuration;
    private int[] protocols = new  int[0];
    private int width;
    private int height;
    private int startDelay;

    private Video$Builder() {}

    /**
     * Callers must supply mimes here, since the no-argument constructor is private.
     */
    public Video$Builder(String[] mimes) {
        this.mimes = mimes;
    }

    public Video$Builder setMimes(String[] mimes) {
        this.mimes = mimes;
        return this;
    }

    public Video$Builder setMinDuration(int minDuration) {
        this.minDuration = minDuration;
        return this;
    }

    public Video$Builder setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        return this;
    }

    public Video$Builder setProtocols(int[] protocols) {
        this.protocols = protocols;
        return this;
    }

    public Video$Builder setWidth(int width) {
        this.width = width;
        return this;
    }

    public Video$Builder setHeight(int height) {
        this.height = height;
        return this;
    }

    public Video$Builder setStartDelay(int startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public Video build() {
        Video video = new Video();
        // Arrays are shared by reference, so later edits to the caller's array show in the built
        // Video.
        video.mimes = mimes;
        video.minDuration = minDuration;
        video.maxDuration = maxDuration;
        video.protocols = protocols;
        video.width = width;
        video.height = height;
        return video;
    }
}
