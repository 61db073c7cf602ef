/*
 * Sets up the app process once at start: it turns on analytics, configures and starts the mobile
 * ads SDK with a list of test device IDs, seeds default currency preferences, creates the app-open
 * ad manager and asks for a push messaging token that is saved to preferences. The companion
 * object holds process-wide references to the application and the analytics instance. Its logging
 * helpers create the analytics instance from the given context if onCreate has not yet set it.
 * Each helper then logs one event whose bundle holds a single key/value pair.
 */
package com.dalrotra.cryptocompare

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.dalrotra.cryptocompare.ads.AppOpenManager
import com.dalrotra.cryptocompare.utils.Common
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager

class CryptoTracker : Application() {

    var appOpenManager: AppOpenManager? = null
        private set

    override fun onCreate() {
        super.onCreate()
        // Assigned first because setCurrencyData and the Firebase calls below dereference
        // mApplication with !!, so moving this line later would throw a NullPointerException.
        mApplication = this
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics!!.setAnalyticsCollectionEnabled(true)
        MobileAds.initialize(this) {}
        // Requests from the devices in this list are served as test ads. The configuration is
        // applied before AppOpenManager is constructed further down.
        val testDeviceIds: MutableList<String> = ArrayList()
        testDeviceIds.add(Common.testDeviceId)
        testDeviceIds.add(Common.testDeviceId2)
        testDeviceIds.add(Common.testDeviceId3)
        testDeviceIds.add(Common.testDeviceId4)
        testDeviceIds.add(Common.testDeviceId5)
        testDeviceIds.add(Common.testDeviceId6)
        testDeviceIds.add(Common.testDeviceId7)
        testDeviceIds.add(Common.testDeviceId8)
        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        MobileAds.setRequestConfiguration(configuration)
        setCurrencyData()
        // Only this class can assign appOpenManager (private setter); other code reads it through
        // the application instance.
        appOpenManager = AppOpenManager(this)
        FirebaseApp.initializeApp(mApplication!!)
        // Passes the application rather than an activity, so the context captured by the async
        // callback lives as long as the process.
        getFirebaseToken(mApplication!!)

    }

    /**
     * Seeds defaults only when "currencySymbol" is null or empty. Only that key is checked, so if
     * the symbol is empty, "currency", "currencySymbol" and "currencyRate" are all overwritten
     * with "USD", "$" and "1", even when a currency is stored. The rate is saved as the string
     * "1".
     */
    private fun setCurrencyData() {
        val currSym = CryptoTrackerPrefManager.getInstance(mApplication!!)
            .getStringPref("currencySymbol")
        if (currSym == null || currSym.isEmpty()) {
            CryptoTrackerPrefManager.getInstance(this)
                .saveStringPref("currency", "USD")
            CryptoTrackerPrefManager.getInstance(this)
                .saveStringPref("currencySymbol", "$")
            CryptoTrackerPrefManager.getInstance(this)
                .saveStringPref("currencyRate", "1")
        }
    }


    companion object {

        private const val TAG = "CryptoTracker"
        var mApplication: CryptoTracker? = null

        var mFirebaseAnalytics: FirebaseAnalytics? = null
        var notificationDontAllow = false
        /**
         * The token arrives asynchronously, so the listener runs after this method has returned.
         * On failure it logs a warning and leaves preferences untouched. On success a non-null
         * token overwrites any earlier "pushToken" value.
         */
        fun getFirebaseToken(activity: Context) {
            Firebase.messaging.token.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }
                // Get new FCM registration token
                val token = task.result
                if (token != null) {
                    CryptoTrackerPrefManager.getInstance(activity).saveStringPref("pushToken", token)
                }
                Log.e(TAG, "notifyToken received")
            })
        }
        /**
         * Stores appClickName under the key eventClickName and logs it as eventName. For example,
         * eventClickName "app" with appClickName "Wallet" gives the bundle {app: "Wallet"}. The
         * context is only read when mFirebaseAnalytics is still null, and in that case a null
         * context throws.
         */
        fun logCustomEvent(
            context: Context?,
            appClickName: String?,
            eventName: String,
            eventClickName: String
        ) {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            }
            val bundle = Bundle()
            bundle.putString(eventClickName, appClickName)
            mFirebaseAnalytics!!.logEvent(eventName, bundle)
        }
        /**
         * This and the next four helpers follow one pattern: each has a fixed event name and a
         * fixed key with a constant string value. The context has the same rule as in
         * logCustomEvent.
         */
        fun logAdImpressionEvent(context: Context?) {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            }
            val bundle = Bundle()
            bundle.putString("AdImpression", "impression")
            mFirebaseAnalytics!!.logEvent("ad_impression_custom", bundle)
        }

        fun logAdRequestedEvent(context: Context?) {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            }
            val bundle = Bundle()
            bundle.putString("AdRequest", "requested")
            mFirebaseAnalytics!!.logEvent("ad_requested_custom", bundle)
        }

        fun logAdLoadedEvent(context: Context?) {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            }
            val bundle = Bundle()
            bundle.putString("AdLoaded", "loaded")
            mFirebaseAnalytics!!.logEvent("ad_loaded_custom", bundle)
        }

        fun logAdTryShowing(context: Context?) {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            }
            val bundle = Bundle()
            bundle.putString("AdTryShowing", "showing")
            mFirebaseAnalytics!!.logEvent("ad_try_showing", bundle)
        }

        fun logAdErrorEvent(context: Context?) {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            }
            val bundle = Bundle()
            bundle.putString("AdLoadError", "loaderror")
            mFirebaseAnalytics!!.logEvent("ad_load_error_custom", bundle)
        }

        /**
         * Unlike the other ad helpers, the value comes from the caller. A null errorMsg is stored
         * as a null string under "AdShowError".
         */
        fun logAdShowErrorEvent(context: Context?, errorMsg: String?) {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            }
            val bundle = Bundle()
            bundle.putString("AdShowError", errorMsg)
            mFirebaseAnalytics!!.logEvent("ad_show_error_custom", bundle)
        }
    }
}
