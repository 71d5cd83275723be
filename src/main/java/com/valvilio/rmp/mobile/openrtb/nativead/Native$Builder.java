package com.valvilio.rmp.mobile.openrtb.nativead;

/**
 * The Standard Native Ad Builder - basic.
 */
public class Native$Builder {
    /**
     * Each builder owns one Native. build returns that same instance, so later builder calls keep
     * changing an ad already returned.
     */
    final Native ad = new Native();

    /**
     * Add title to native ad.
     * @param maxLength Length of Headline.
     * @return Ordinary builder for NativeAd.
     */
    public Native$Builder withTitle(int maxLength){
        // The order of the with calls sets the asset ids, starting from 1.
        this.ad.setTitle(maxLength);
        return this;
    }

    /**
     * Add body text to native ad.
     * @param maxLength Length of Body Text.
     * @return Ordinary builder for NativeAd.
     */
    public Native$Builder withSummary(int maxLength){
        this.ad.setSummary(maxLength);
        return this;
    }

    /**
     * Add icon image to native ad.
     * @param width Width of Icon Image.
     * @param height Height of Icon Image.
     * @return Ordinary builder for NativeAd.
     */
    public Native$Builder withIconImg(int width, int height){
        this.ad.setIconImg(width, height);
        return this;
    }

    /**
     * Add main image to native ad.
     * @param width Width of Main Image.
     * @param height Height of Main Image.
     * @return Ordinary builder for NativeAd.
     */
    public Native$Builder withMainImg(int width, int height){
        this.ad.setMainImg(width, height);
        return this;
    }

    /**
     * Add Sponsored By text to native ad.
     * @param maxLength Maximum length of Sponsor Text.
     * @return Ordinary builder for NativeAd.
     */
    public Native$Builder withPromotedBy(int maxLength){
        this.ad.setPromotedBy(maxLength);
        return this;
    }

    /**
     * Add CTA text to native ad.
     * @param maxLength Maximum length of CTA Text.
     * @return Ordinary builder for NativeAd.
     */
    public Native$Builder withCTA(int maxLength){
        this.ad.setCta(maxLength);
        return this;
    }

    /**
     * Second builder for adchoices requirements.
     * @return Ad Choices builder for NativeAd.
     */
    public Native$AdChoicesBuilder withAdChoicesBuilder(){
        // Each call makes a new ad choices builder over the same ad.
        return new Native$AdChoicesBuilder(this);
    }

    /**
     * @return The built NativeAd request.
     */
    public Native build(){
        // Returns the ad without copying or checking it, so an ad with no assets is returned as it
        // is.
        return this.ad;
    }
}
