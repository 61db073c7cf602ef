// Stand-in for the Google Mobile Ads SDK (not served by any registry): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

/**
 * Fills nothing by default: every load reports a no-fill LoadAdError, posted to the main Looper.
 * A test may call {@code MobileAds.setStandInFill(true)}: loads then succeed (posted), and
 * InterstitialAd/AppOpenAd.show(activity) call onAdShowedFullScreenContent(); dismissal is the caller's
 * (getFullScreenContentCallback().onAdDismissedFullScreenContent()).
 */
public class MobileAds {
    private static boolean fill;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Completes on a later main-loop turn without initializing anything; the SDK passes an
        // InitializationStatus.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
    }

    /**
     * Ignored here, so test device IDs have no effect.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void setStandInFill(boolean standInFill) {
        fill = standInFill;
    }

    /** Stand-in only: posts onLoaded when filling, else onFailed with a no-fill error. */
    public static void standInLoad(Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        boolean f = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (f) onLoaded.run();
            else onFailed.accept(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        });
    }
}
