/*
 * Base for package-internal binders that create a view for a unit of type T and fill it with
 * native ad data, starting from a layout resource id.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.view.View;

/**
 * Abstract base-class as a generic interface for creating a view for ad rendering (native ad views or
 * video views).
 */
public abstract class AdViewBinder<T extends AdUnit> {
    /**
     * Boxed. getLayoutId unboxes it, so a subclass must set it before that call.
     */
    protected Integer layoutId;

    /* package-private constructor */
    AdViewBinder() {
    }

    /**
     * @return a layout that will be used as a view.
     */
    public int getLayoutId() {
        return this.layoutId;
    }

    /**
     * This method creates a {@link View} for the respective native or video ad.
     */
    abstract View createView(Context context, T adUnit);

    /**
     * This method populates a {@link View} with the respective native ad.
     */
    abstract void bindView(View adView, NativeAdUnit adUnit);

    /**
     * Releases resources held by this binder. Does nothing by default.
     */
    public void destroy() {

    }
}
