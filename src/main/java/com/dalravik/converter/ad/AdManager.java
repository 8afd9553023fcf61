package com.dalravik.converter.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Places the banner/native ads of a screen into its ad container and answers the screens that
 * wait on an ad before their work. The ad SDK serves no ad here, so the container stays empty and
 * hidden, and a waiting screen gets its answer at once.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private FrameLayout container;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** With no ad served, the screen and the on/off switch change nothing. */
    public void attach(Activity activity) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    /** Loads an ad into the container; with no ad available the container is emptied and hidden. */
    public void load() {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /** Shows an interstitial ad if one is available, then runs onClosed; with none it runs at once. */
    public void showInterstitial(Activity activity, Runnable onClosed) {
        onClosed.run();
    }

    public void release() {
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
    }
}
