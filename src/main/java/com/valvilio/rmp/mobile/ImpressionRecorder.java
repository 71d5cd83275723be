/*
 * Reports one impression for an ad view once it is shown and overlaps the screen.
 * recordImpressionWhenVisible either reports at once or hooks a global layout listener that calls
 * checkImpression on each layout pass. On that path, the recorded flag, guarded by lock, keeps the
 * listener from firing more than once.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class ImpressionRecorder {
    private boolean laidOut;
    private Object lock;
    private boolean recorded;
    private View view;
    private WindowManager windowManager;
    private final List<ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = new ArrayList<>();

    public interface ImpressionListener {
        void onImpressionRecorded(View view);
    }

    ImpressionRecorder(Context context, View adView) {
        // Delegates with 0; the third argument has no effect.
        this(context, adView, 0);
    }

    // The int argument is not used.
    ImpressionRecorder(Context context, View adView, int unused) {
        // The window manager is used here to read the display size.
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.view = adView;
        this.recorded = false;
        this.lock = new Object();
        this.laidOut = false;
    }

    private void checkImpression(ImpressionListener listener) {
        synchronized (this.lock) {
            boolean inView = false;
            if (this.view != null) {
                boolean visible = this.view.isShown();
                if (visible) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    Display display = this.windowManager.getDefaultDisplay();
                    display.getMetrics(displayMetrics);

                    Rect rect = new Rect();
                    this.view.getGlobalVisibleRect(rect);
                    // The screen rectangle starts at the origin with the display's pixel size, so
                    // any overlap counts. On a 1080x1920 display, a view whose visible rect is
                    // (0,1900)-(1080,2050) intersects and is reported.
                    Rect screenRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
                    visible = rect.intersect(screenRect);
                } else {
                    visible = false;
                }

                inView = visible;
            }

            // recorded is set inside the lock right after the listener returns, so concurrent
            // layout passes cannot report twice.
            if (inView && !this.recorded) {
                listener.onImpressionRecorded(this.view);
                this.recorded = true;
            }
        }
    }

    final void recordImpressionWhenVisible(ImpressionListener listener) {
        // When laidOut is true, the impression is reported at once with no visibility check and
        // regardless of recorded.
        if (this.laidOut) {
            listener.onImpressionRecorded(this.view);
            this.recorded = true;
        } else {
            ViewTreeObserver observer = this.view.getViewTreeObserver();
            // The layout listener stays registered until release. Later passes re-run
            // checkImpression, but recorded stops repeat reports.
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> checkImpression(listener);
            this.layoutListeners.add(layoutListener);
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    final void release() {
        // checkImpression synchronizes on lock and reads view, so the layout listeners are removed
        // first and no layout callback runs after release.
        if (this.view != null) {
            for (ViewTreeObserver.OnGlobalLayoutListener layoutListener : this.layoutListeners) {
                this.view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
        this.layoutListeners.clear();
        this.lock = null;
        this.windowManager = null;
        this.view = null;
    }
}
