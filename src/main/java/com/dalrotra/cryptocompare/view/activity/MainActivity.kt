/*
 * Hosts the app's bottom-navigation screen, swapping the home, news and more fragments into one
 * frame and bumping a persisted interstitial-ad counter on each switch. On creation it asks for
 * notification permission and shows a banner based on a stored flag. It also reads the installed
 * version and calls a version-check service, whose reply refreshes the stored ad flags and counts,
 * may show an update dialog and reloads the banner. Each resume forwards to the banner, re-checks
 * the push token after a delay and registers the device when the token is new or changed. It then
 * consumes a one-shot stored screen type to open a given tab, with preferences holding the state
 * these steps share across launches.
 */
package com.dalrotra.cryptocompare.view.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.dalrotra.cryptocompare.CryptoTracker
import com.dalrotra.cryptocompare.R
import com.dalrotra.cryptocompare.core.HttpStatus
import com.dalrotra.cryptocompare.core.Resource
import com.dalrotra.cryptocompare.databinding.ActivityMainBinding
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.utils.gone
import com.dalrotra.cryptocompare.utils.isNetworkAvailable
import com.dalrotra.cryptocompare.utils.visible
import com.dalrotra.cryptocompare.view.fragment.DashNewsTabFragment
import com.dalrotra.cryptocompare.view.fragment.HomeFragment
import com.dalrotra.cryptocompare.view.fragment.MoreFragment
import com.dalrotra.cryptocompare.view.responseBean.DeviceInfoModel
import com.dalrotra.cryptocompare.view.responseBean.VersionCheckResModel
import com.dalrotra.cryptocompare.view.viewModels.CommonViewModel
import com.permissionx.guolindev.PermissionX

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before anything touches the views, so every later use depends on
     * onCreate having run first.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Holds the last read of the stored "type" value; onResume opens home for "1" and news for
     * "3".
     */
    private var screenType: String? = "1"
    /**
     * Stays null when banners are off, which turns the lifecycle forwarding and the listener setup
     * into no-ops.
     */
    private var adView: AdView? = null
    /**
     * Banner flag from preferences; only the exact text "1" shows a banner.
     */
    private var isBannerAds: String? = "0"
    private var isInterstitialAds: String? = "0"
    private val TAG = "MainActivity"
    /**
     * Starts as an empty string rather than null, so the first updateToken call skips the Firebase
     * token request. After that it holds whatever the delayed read of "pushToken" returned, null
     * included.
     */
    private var notifyToken: String? = ""
    private var currentVersionCode: Int = 0
    private var versionName: String? = ""
    /**
     * Token last sent to the device service; updateToken compares it with notifyToken to decide
     * whether to register again.
     */
    private var oldPushToken: String? = ""
    private var isAlreadyAddDevice: Boolean = false
    /**
     * Overwritten from preferences before every increment, so the initial -1 is never used.
     */
    private var interstitialAdsCount: Int = -1

    /**
     * Created on first use through ViewModelProvider with this activity as owner, so it lives in
     * the activity's view-model store.
     */
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this).get(CommonViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        supportActionBar?.hide()
        // Called with false for the plain request; enough stored denials lead to a second,
        // explained request.
        checkNotificationPermission(false)

        // to open default fragment home
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menu_home -> {

                    // Every tab change goes through adsCountIncreased before the fragment swap.
                    adsCountIncreased()
                    Utility.loadFragment(
                        HomeFragment(),
                        this@MainActivity,
                        "home_fragment"
                    )
                    true
                }

                R.id.menu_news -> {
                    adsCountIncreased()
                    Utility.loadFragment(
                        DashNewsTabFragment(),
                        this@MainActivity,
                        "news_fragment"
                    )
                    true
                }

                R.id.menu_more -> {
                    adsCountIncreased()
                    Utility.loadFragment(
                        MoreFragment(),
                        this@MainActivity,
                        "more_fragment"
                    )
                    true
                }

                else -> true
            }
        }
        binding.bottomNav.selectedItemId = R.id.menu_home

        // These are the flags saved by the previous version-check reply; loadBannerAds reads
        // bannerAd again on its own.
        isBannerAds =
            CryptoTrackerPrefManager.getInstance(this@MainActivity).getStringPref("bannerAd")
        isInterstitialAds =
            CryptoTrackerPrefManager.getInstance(this@MainActivity).getStringPref("interstitialAd")

        loadBannerAds()

        // The !! throws if no id is returned; the id is only logged here.
        val androidDeviceId = Utility.getAndroidDeviceId(this)!!
        Log.e(TAG, "AndroidDeviceId--" + androidDeviceId)

        // The version code must be stored before callUpdateAppApi, whose reply is compared against
        // it.
        val packageInfo = Utility.getPackageInfo(this)!!
        currentVersionCode = packageInfo.versionCode
        versionName = packageInfo.versionName
        callUpdateAppApi()

    }

    /**
     * Reads the flag again so a call made after the version check uses the newly saved value.
     */
    private fun loadBannerAds() {
        isBannerAds =
            CryptoTrackerPrefManager.getInstance(this@MainActivity).getStringPref("bannerAd")
        if (this.isBannerAds == "1") {
            adView = Utility.setAdaptiveBannerAd(binding.adViewContainer, this@MainActivity)
        } else {
            binding.adViewContainer.gone()
        }

        // The container's visibility follows the ad: it is hidden on a load failure and shown once
        // an ad arrives.
        adView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                binding.adViewContainer.gone()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                binding.adViewContainer.visible()
            }
        }
    }

    /**
     * Decides whether the device must be registered again. Example: the device is already added,
     * the stored old token is "a" and the current one is "b" (compared ignoring case), so it
     * registers. If the old token is null or equal, it only stores the current token as old. If
     * the device is not yet added, it registers whenever a token exists. A token of BLACKLISTED,
     * in any case, stops everything.
     */
    private fun updateToken() {

        oldPushToken = CryptoTrackerPrefManager.getInstance(this@MainActivity)
            .getStringPref("old_push_token")

        isAlreadyAddDevice =
            CryptoTrackerPrefManager.getInstance(this@MainActivity)
                .getBooleanPreference("deviceAdd")
        // A fresh Firebase token is requested only when the previous delayed read left null.
        if (notifyToken == null) {
            CryptoTracker.getFirebaseToken(this@MainActivity)
        }

        // The decision runs two seconds later on the main thread and reads pushToken at that time,
        // so a token stored during the wait is used.
        Handler(Looper.getMainLooper()).postDelayed({
            notifyToken =
                CryptoTrackerPrefManager.getInstance(this@MainActivity).getStringPref("pushToken")
            Log.e(TAG, "pushToken--" + notifyToken)

            if (notifyToken != null && notifyToken.equals("BLACKLISTED", true)) {
                return@postDelayed
            }

            if (isAlreadyAddDevice) {
                if (notifyToken == null) {
                    return@postDelayed
                }

                if (oldPushToken != null && !oldPushToken.equals(
                        notifyToken!!,
                        true
                    )
                ) {
                    callAddDeviceInfoApi()
                } else {
                    // Reached when the old token is null or matches; storing it means the next
                    // resume compares against this token.
                    CryptoTrackerPrefManager.getInstance(this@MainActivity)
                        .saveStringPref("old_push_token", notifyToken)
                }
            } else {
                if (notifyToken != null) {
                    callAddDeviceInfoApi()
                }
            }

        }, 2000)
    }

    /**
     * From any of the three tab fragments, back closes the activity; with any other fragment in
     * the frame it falls back to default back handling.
     */
    override fun onBackPressed() {
        val frm =
            supportFragmentManager.findFragmentById(R.id.frame_layout)
        if (frm is HomeFragment || frm is DashNewsTabFragment || frm is MoreFragment) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Does nothing offline. The reply is observed with this activity as lifecycle owner, so the
     * callback runs only while the activity is at least started.
     */
    private fun callUpdateAppApi() {
        if (!isNetworkAvailable()) {
            return
        }

        val response: MutableLiveData<Resource<VersionCheckResModel>> =
            commonViewModel.checkVersion(this@MainActivity, Utility.APPID)
        response.observe(this) { resource: Resource<VersionCheckResModel>? ->
            when (resource!!.status) {
                HttpStatus.SUCCESS -> {

                    val versionCheckResModel: VersionCheckResModel? = resource.data
                    // success is matched ignoring case, and only the first list entry is read.
                    if (versionCheckResModel != null && versionCheckResModel.success.equals(
                            "1",
                            true
                        )
                    ) {
                        val versionList: List<VersionCheckResModel.VersionResModel> = versionCheckResModel.data
                        if (versionList.size > 0) {
                            // The !! throws when the first entry has no current_version.
                            val CURRENT_VERSION_VAL = versionList[0].current_version!!

                            Log.e("Version---","Version---"+CURRENT_VERSION_VAL)

                            val UPDATE_TEXT_VAL = versionList[0].update_text

                            val ISFORCEUPDATE = versionList[0].is_force_update
                            val BANNER_ADS = versionList[0].banner_ad
                            val INTRESTIAL_ADS = versionList[0].full_screen_ad

                            val appOpenCount = versionList[0].appopen_ad_count
                            val fullScreenAdCount = versionList[0].fullscreen_ad_count
                            val nativeAdCount = versionList[0].native_ad_count

                            val NATIVE_AD = versionList[0].native_ad

                            //setting ads count
                            if (!appOpenCount.isNullOrEmpty()) {
                                // Each non-empty count is parsed with toInt, which throws
                                // NumberFormatException on non-numeric text. The app-open count is
                                // also persisted, while the other two are kept only in Utility.
                                Utility.appOpenAdsLoadCount = appOpenCount.toInt()
                                CryptoTrackerPrefManager.getInstance(this@MainActivity)
                                    .saveIntPref("appOpenAdViewCount", appOpenCount.toInt())
                            }
                            if (!fullScreenAdCount.isNullOrEmpty()) {
                                Utility.interstitialAdsLoadCount = fullScreenAdCount.toInt()
                            }
                            if (!nativeAdCount.isNullOrEmpty()) {
                                Utility.nativeAdsLoadCount = nativeAdCount.toInt()
                            }

                            val prefManager =
                                CryptoTrackerPrefManager.getInstance(this@MainActivity)
                            // The saved flags take effect in the loadBannerAds call below and, on
                            // later launches, through onCreate.
                            prefManager.saveStringPref("bannerAd", BANNER_ADS)
                            prefManager.saveStringPref("nativeAd", NATIVE_AD)
                            prefManager.saveStringPref("interstitialAd", INTRESTIAL_ADS)

                            // Example: with installed code 40, a server value of "42" shows the
                            // dialog with the force flag passed as text. Values "40", "39" or "0"
                            // show nothing.
                            if (CURRENT_VERSION_VAL.isNotEmpty()) {
                                val current_version_int = CURRENT_VERSION_VAL.toInt()
                                if (current_version_int != 0) {
                                    if (current_version_int > currentVersionCode) {
                                        Utility.shoAppUpdateDialog(
                                            this@MainActivity,
                                            UPDATE_TEXT_VAL,
                                            ISFORCEUPDATE.toString()
                                        )
                                    }
                                }
                            }

                            //Make ads visible at HOME Screen
                            loadBannerAds()

                        }
                    }
                }

                // Failures are only logged, and the stored ad flags and counts stay as they were.
                HttpStatus.ERROR, HttpStatus.NETWORK_ERROR -> Log.e(
                    TAG,
                    "CheckVersionApi ERROR: " + resource.message
                )

                else -> {}
            }
        }
    }

    /**
     * Registers the device with a manufacturer-prefixed model, the OS release and the push token;
     * manufacturer "M" and model "X1" give "M X1". Callers reach it only with a non-null
     * notifyToken, which the !! below relies on.
     */
    private fun callAddDeviceInfoApi() {
        if (!isNetworkAvailable()) {
            return
        }

        val device = Build.MANUFACTURER
        var deviceModel = Build.MODEL
        val androidOs = java.lang.String.valueOf(Build.VERSION.RELEASE)
        if (device != null) {
            deviceModel = "$device $deviceModel"
        }

        val deviceInfoResponse = commonViewModel.addDeviceInfo(
            this@MainActivity,
            Utility.APPID,
            "Android",
            deviceModel,
            androidOs,
            notifyToken!!
        )
        deviceInfoResponse.observe(
            this
        ) { responseResource: Resource<DeviceInfoModel>? ->
            when (responseResource!!.status) {
                HttpStatus.SUCCESS -> {
                    // The data!! throws if a success carries no body.
                    val responseModel: DeviceInfoModel = responseResource.data!!
                    // Status "1" marks the device as added and records the sent token, so the next
                    // updateToken sees equal tokens and skips registration. Any other status
                    // clears the flag, so the next resume registers again when a token exists.
                    if (responseModel.status == "1") {
                        CryptoTrackerPrefManager.getInstance(this@MainActivity)
                            .setBooleanPreference("deviceAdd", true)

                        CryptoTrackerPrefManager.getInstance(this@MainActivity)
                            .saveStringPref("old_push_token", notifyToken)
                        Log.e(TAG, "message--" + responseModel.message)
                    } else {
                        CryptoTrackerPrefManager.getInstance(this@MainActivity)
                            .setBooleanPreference("deviceAdd", false)
                        Log.e(TAG, "Get Response false--" + responseModel.message)
                    }
                }

                // Failures only log and leave deviceAdd unchanged, so the next resume repeats the
                // same decision.
                HttpStatus.ERROR, HttpStatus.NETWORK_ERROR -> Log.e(
                    TAG,
                    "FetchTokenApi ERROR: " + responseResource.message
                )

                else -> {}
            }
        }
    }

    override fun onPause() {
        // The ad view is paused before the activity's own pause and resumed after its resume.
        if (adView != null) {
            adView!!.pause()
        }

        super.onPause()
    }

    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }

        // Runs on every resume, so token registration is re-evaluated each time the screen
        // returns.
        updateToken()

        screenType = CryptoTrackerPrefManager.getInstance(this).getStringPref("type")
        Log.e("TAG", " type : " + screenType)
        // The stored type is cleared before the fragment loads, so it acts only once. Values other
        // than "1" and "3" are cleared and ignored.
        if (screenType.isNullOrEmpty().not()) {
            CryptoTrackerPrefManager.getInstance(this@MainActivity).saveStringPref("type", "")
            if (screenType.equals("1", true)) {
                adsCountIncreased()
                Utility.loadFragment(
                    HomeFragment(),
                    this@MainActivity,
                    "home_fragment",
                )
            } else if (screenType.equals("3", true)) {
                adsCountIncreased()
                Utility.loadFragment(
                    DashNewsTabFragment(),
                    this@MainActivity,
                    "news_fragment"
                )
            }
        }
    }

    /**
     * Read-increment-write of a persisted counter: a stored 4 becomes 5. The activity parameter
     * defaults to this and only selects which context opens preferences.
     */
    private fun adsCountIncreased(activity: Activity = this) {
        interstitialAdsCount =
            CryptoTrackerPrefManager.getInstance(activity).getFullScreenAdsCount("interstitialAdCount")

        Log.e(TAG, "AddCount $interstitialAdsCount")

        interstitialAdsCount++
        Log.e(TAG, "AddCount ++ $interstitialAdsCount")
        CryptoTrackerPrefManager.getInstance(activity)
            .setFullScreenAdsCount(interstitialAdsCount, "interstitialAdCount")
    }

    /**
     * Acts only when notifications are off and the global don't-allow flag is false, and only on
     * Android 13 or later, where POST_NOTIFICATIONS is a runtime permission. Below that version
     * nothing happens.
     */
    private fun checkNotificationPermission(isRational: Boolean) {
        val manager = NotificationManagerCompat.from(this@MainActivity)
        if (manager.areNotificationsEnabled().not() && !CryptoTracker.notificationDontAllow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (isRational) {
                    // The explained path shows a reason dialog with allow and cancel before
                    // asking, and a settings dialog when the permission can only be granted there.
                    PermissionX.init(this@MainActivity)
                        .permissions(android.Manifest.permission.POST_NOTIFICATIONS)
                        .explainReasonBeforeRequest()
                        .onExplainRequestReason { scope, deniedList ->
                            val message = getString(R.string.noti_info)
                            val positiveText = getString(R.string.allow)
                            scope.showRequestReasonDialog(
                                deniedList,
                                message,
                                positiveText,
                                getString(R.string.cancel)
                            )
                        }.onForwardToSettings { scope, permissions ->
                            val noti_info_two = getString(R.string.noti_info_two)
                            val ok = getString(R.string.ok)
                            scope.showForwardToSettingsDialog(
                                permissions,
                                noti_info_two,
                                ok
                            )
                        }
                        .request { allGranted, grantedList, deniedList ->
                        }
                } else {
                    PermissionX.init(this@MainActivity)
                        .permissions(android.Manifest.permission.POST_NOTIFICATIONS)
                        .request { allGranted, grantedList, deniedList ->
                            if (!allGranted) {
                                // Each denial of the plain request adds one to a persisted count.
                                // Example with a threshold of 3: stored counts 0 and 1 become 1
                                // and 2 and set the flag true, so further calls return early while
                                // it stays true. A stored 2 becomes 3, sets the flag false and
                                // starts the explained request.
                                var count = CryptoTrackerPrefManager.getInstance(this@MainActivity)
                                    .getIntPref("notiDeniedCount")
                                count++
                                CryptoTrackerPrefManager.getInstance(this@MainActivity)
                                    .saveIntPref("notiDeniedCount", count)

                                Log.e("deniedCount", "deniedCount $count")

                                if (count >= Utility.deniedCount) {
                                    CryptoTracker.notificationDontAllow = false
                                    Log.e("deniedCount", "inside")
                                    // The explained request's callback is empty, so it never adds
                                    // to the count or calls this method again.
                                    // Posted: PermissionX ignores a request started inside its own result callback.
                                    Handler(Looper.getMainLooper()).post { checkNotificationPermission(true) }
                                } else {
                                    CryptoTracker.notificationDontAllow = true
                                }
                            }
                        }
                }
            }
        }
    }
}
