/*
 * A WebView that renders banner ad markup and reports to a BannerViewListener. The constructor
 * turns off plugins and file and content access, makes the background transparent and enables
 * JavaScript. prepare then loads the unit's markup, starts impression recording on this view and
 * notifies the listener.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valvilio.rmp.mobile.listeners.BannerViewListener;

public class BannerView extends WebView {

    public static int instanceCount = 0;

    private ImpressionRecorder impressionRecorder;
    Context context;
    BannerViewListener listener;

    public BannerView(Context context) {
        super(context);
        this.context = context;
        // The recorder is bound to this view at construction, so every later prepare call reuses
        // it.
        impressionRecorder = new ImpressionRecorder(context, this);
        getSettings().setPluginState(WebSettings.PluginState.OFF);

        configureWebView();
        // A transparent background lets whatever is behind the view show until the markup paints.
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setJavaScriptEnabled(true);
    }

    private void configureWebView() {
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowContentAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
    }

    public void setBannerViewListener(BannerViewListener listener) {
        this.listener = listener;
    }

    public void prepare(BannerAdUnit adUnit) {
        // With empty markup nothing is loaded, the listener gets onBannerAdFailed and prepare
        // stops there.
        if (!TextUtils.isEmpty(adUnit.getHostUrl())) {
            setWebViewClient(new BannerWebViewClient(context));
            loadDataWithBaseURL("about:blank", adUnit.getHostUrl(), "text/html", "UTF-8", null);
        } else {
            if (listener != null) {
                listener.onBannerAdFailed("Error loading ad markup");
            }
            return;
        }
        // Recording is started again on each prepare call, tied to this view's visibility through
        // the constructor's recorder.
        impressionRecorder.recordImpressionWhenVisible(new ImpressionRecorder.ImpressionListener() {
            @Override
            public final void onImpressionRecorded(View view) {
                // nothing further to do once the impression is recorded
            }
        });

        if (listener != null) {
            listener.onBannerAdLoaded(this);
        }
    }
}
