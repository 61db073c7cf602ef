/*
 * Decides whether to show an app-open ad before moving on to MainActivity, based on two persisted
 * counters. If "appOpenAdCount" is below "appOpenAdViewCount" minus one, it just waits two
 * seconds. Otherwise it registers a listener on AppOpenManager and leaves the timing to the ad:
 * the ad is shown once loaded, and navigation follows when it completes.
 */
package com.dalrotra.cryptocompare.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dalrotra.cryptocompare.CryptoTracker
import com.dalrotra.cryptocompare.ads.AppOpenManager
import com.dalrotra.cryptocompare.ads.OnShowAdCompleteListener
import com.dalrotra.cryptocompare.databinding.ActivitySplashScreenBinding
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager

class SplashScreenActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySplashScreenBinding
    private lateinit var mApp: CryptoTracker
    private var appOpenManager: AppOpenManager? = null
    private val TAG = "SplashScreenActivity"
    private var intFullAdsCount = 0
    private var intFullAdsViewsCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        // Requires the application class to be CryptoTracker, or this cast throws.
        mApp = this@SplashScreenActivity.applicationContext as CryptoTracker
        showOpenAppAds()
    }
    //Start full screen ad show logic
    @SuppressLint("LongLogTag")
    private fun showOpenAppAds() {
        intFullAdsCount =CryptoTrackerPrefManager.getInstance(this).getFullScreenAdsCount("appOpenAdCount")
        intFullAdsViewsCount =CryptoTrackerPrefManager.getInstance(this).getIntPref("appOpenAdViewCount")
      Log.e(TAG, "splash screen intFullAdsViewsCount " + intFullAdsViewsCount+" intFullAdsCount " + intFullAdsCount)

        // With a view count of 3, stored counts 0 and 1 take the delay path, because they are
        // below 2. A stored count of 2 or more takes the ad path.
        if (intFullAdsCount < (intFullAdsViewsCount - 1)) {
            // The Handler binds to the main looper here, so navigateToDash runs on the UI thread.
            Handler().postDelayed({
                navigateToDash()
            },2000)
        } else {
            appOpenManager = mApp.appOpenManager
            AppOpenManager.setShowAdCompleteListener(object : OnShowAdCompleteListener {
                override fun onShowAdComplete() {
                    Log.e(TAG, "onShowAdComplete")
                    navigateToDash()
                }

                override fun onAdLoaded() {
                    Log.e(TAG, "onAdsLoaded")
                    if (appOpenManager != null) {
                        // If the manager is missing, the ad step is skipped and the app goes
                        // straight on.
                        appOpenManager!!.showAdIfAvailable(this@SplashScreenActivity)
                    } else {
                        navigateToDash()
                    }
                }
            })
        }
    }

    private fun navigateToDash() {
        startActivity(Intent(this@SplashScreenActivity, MainActivity::class.java))
        // Finishing the splash screen keeps back presses in MainActivity from returning here.
        finish()
    }

}
