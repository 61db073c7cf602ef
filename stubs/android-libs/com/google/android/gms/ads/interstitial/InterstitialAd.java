// Stand-in for the Google Mobile Ads SDK (not served by any registry): only the members this app calls.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd extends StandInFullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback cb) {
        // Ignores context, unit ID and request, unlike the SDK.
        MobileAds.standInLoad(() -> cb.onAdLoaded(new InterstitialAd()), cb::onAdFailedToLoad);
    }
}
