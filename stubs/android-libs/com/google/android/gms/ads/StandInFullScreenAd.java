// Stand-in for the Google Mobile Ads SDK (not served by any registry): only the members this app calls.
package com.google.android.gms.ads;

import android.app.Activity;

/** What the stand-in's interstitial and app-open ads share: the content callback and show(). */
public abstract class StandInFullScreenAd {
    private FullScreenContentCallback callback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Displays nothing, unlike the SDK, which opens a full-screen ad.
     */
    public void show(Activity activity) {
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
