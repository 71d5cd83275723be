package com.valvilio.rmp.mobile.openrtb.nativead;

/**
 * Second builder for NativeAd - returned from request builder.
 */
public class Native$AdChoicesBuilder {
    /**
     * Writes go straight into the parent builder's ad, so settings apply without calling build.
     */
    private Native$Builder builder;

    Native$AdChoicesBuilder(Native$Builder builder){
        this.builder = builder;
    }

    /**
     * Set a custom layout to use for the Ad Choices IAB icon.
     * @param iabLayout R.layout.xml to replace default ad choices.
     * @return This Ad Choices builder.
     */
    public Native$AdChoicesBuilder withAdChoicesLayout(int iabLayout) {
        this.builder.ad.setCustomLayoutId(iabLayout);
        return this;
    }

    /**
     * Set a custom layout asset binding - used by native ad choices renderer.
     * @param rmpAssetId The asset id used to match this property with the native ad asset.
     * @param viewId The resource ID of the view in the custom native ad choices xml layout.
     * @return This Ad Choices builder.
     */
    public Native$AdChoicesBuilder withCustomAdChoicesAsset(int rmpAssetId, int viewId) {
        // A repeated asset id overwrites its earlier view binding.
        this.builder.ad.setCustomDataBinding(rmpAssetId, viewId);
        return this;
    }

    /**
     * @return Ordinary builder for NativeAd.
     */
    public Native$Builder build(){
        // Returns the parent builder, not a Native. Call its build to get the ad.
        return this.builder;
    }
}
