// Stand-in for the Google Mobile Ads SDK (not served by any registry): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        MobileAds.standInLoad(() -> {
            if (adListener != null) adListener.onAdLoaded();
        }, e -> {
            if (adListener != null) adListener.onAdFailedToLoad(e);
        });
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Pause, resume and destroy do nothing here; in the SDK they pause, resume and release the ad
     * view.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
