/*
 * Inflates a banner ad layout and, when the unit carries markup, loads that markup into a WebView
 * found in the layout. A caller creates it with Builder(layoutId) and names the WebView with
 * bindBannerWebView. inflateView then inflates the layout, configures that WebView and loads the
 * HTML. destroy releases the WebView. Binding to an existing view through bindView always throws.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Used to bind ad response data to your layout
 */
@SuppressWarnings("unused")
public class BannerAdViewBinder extends AdViewBinder {

  /**
   * Set by bindBannerWebView and null until then. While it is null, inflateView skips the WebView
   * setup.
   */
  private Integer bannerWebViewId;
  private WebView bannerWebView;

    private BannerAdViewBinder() {
        super();
    }

    /**
     * Use Builder to create a new instance, passing in the layout resource ID
     * @param layoutId Layout resource ID of the ad
     * @return BannerAdViewBinder
     */
    public static BannerAdViewBinder Builder(int layoutId) {
        BannerAdViewBinder builder = new BannerAdViewBinder();
        builder.layoutId = layoutId;
        return builder;
    }

  /**
   * Get the WebView hosting the banner ad
   * @return banner ad web view
   */
  public WebView getBannerWebView() {
    return bannerWebView;
  }

  /**
   * This is a non-native ad.  Destroy this view binder
   */
  @Override
  public void destroy() {
    // Without markup or a bound WebView id no WebView was stored, and there is none to destroy.
    // The reference is cleared afterwards so getBannerWebView no longer returns the destroyed view.
    if (bannerWebView != null) {
      bannerWebView.destroy();
    }
    bannerWebView = null;
  }

  public BannerAdViewBinder bindBannerWebView(int resId) {
    bannerWebViewId = resId;
    return this;
  }

    @Override
    final void bindView(View adView, NativeAdUnit unit) {
        throw new UnsupportedOperationException("bindToLayoutWithView has not been implemented in BannerAdViewBinder");
    }

  @Override
  final View createView(Context context, AdUnit unit) {
    BannerAdUnit bannerUnit = (BannerAdUnit) unit;
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without a parent, so the caller attaches the returned view itself.
    View adView = inflater.inflate(layoutId, null);

    // Both markup and a bound WebView ID are needed. Otherwise the plain layout is returned and
    // bannerWebView keeps whatever it held before.
    if (!TextUtils.isEmpty(bannerUnit.getHostUrl()) && bannerWebViewId != null) {
      bannerWebView = adView.findViewById(bannerWebViewId);
      bannerWebView.setWebChromeClient(new WebChromeClient());
      bannerWebView.getSettings().setJavaScriptEnabled(true);
      // JavaScript, DOM storage and plugins are turned on for the ad markup, while file and
      // content access stay off.
      bannerWebView.getSettings().setAllowFileAccess(false);
      bannerWebView.getSettings().setAllowContentAccess(false);
      bannerWebView.getSettings().setAllowFileAccessFromFileURLs(false);
      bannerWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
      bannerWebView.getSettings().setDomStorageEnabled(true);
      bannerWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
      // The autoplay setting only exists from API 17, hence the version check; on older devices
      // the default stays.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        bannerWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
      }
      bannerWebView.setWebViewClient(new BannerWebViewClient(context));
      bannerWebView.loadDataWithBaseURL("https://glomex.github.io/", bannerUnit.getHostUrl(), "text/html; charset=UTF-8", "UTF-8", null);
    }

    return adView;
  }
}
