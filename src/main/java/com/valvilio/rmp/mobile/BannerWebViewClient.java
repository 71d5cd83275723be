/*
 * Web view client for banner markup: a link tapped in the ad opens outside the banner with
 * ACTION_VIEW when an activity can handle it.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BannerWebViewClient extends WebViewClient {
    private final Context context;

    BannerWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (IntentUtil.isResolvable(context, intent)) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
