/*
 * Exercises the main screen from splash through bottom-tab navigation, the server version check
 * that stores ad switches and counts and may show a forced update dialog, device registration on
 * resume keyed by the push token, and the counting of denied notification requests. Every test
 * shares the application singleton and its preferences, and the @After method restores the static
 * counters and flag the tests change, so each test starts from the same values. versions() builds
 * a versions.json body from the stub file with chosen keys overridden under the app id entry, and
 * serve() hands that body out.
 */
package com.dalrotra.cryptocompare

import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.view.activity.MainActivity
import com.dalrotra.cryptocompare.view.activity.SplashScreenActivity
import com.dalrotra.cryptocompare.view.fragment.DashNewsTabFragment
import com.dalrotra.cryptocompare.view.fragment.HomeFragment
import com.dalrotra.cryptocompare.view.fragment.MoreFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class MainScreenTest : AppTestBase() {
    private val app = RuntimeEnvironment.getApplication() as CryptoTracker
    private val prefs = CryptoTrackerPrefManager.getInstance(app)
    /**
     * Path of the device registration call; requests() reads back the bodies posted to it.
     */
    private val device = "/development/common/api/device_info"

    @After
    fun resetStatics() {
        CryptoTracker.notificationDontAllow = false
        // These statics live for the whole JVM, so without this reset a count stored by one test's
        // version check would leak into the next test.
        Utility.interstitialAdsLoadCount = 3; Utility.nativeAdsLoadCount = 5; Utility.appOpenAdsLoadCount = 3
    }

    /**
     * Advances the main looper's clock by ms, running delayed work posted in that window, such as
     * the splash timer.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun versions(vararg kv: Pair<String, String>): String {
        // Only the app id's object is changed, so every other field keeps its stub value. For
        // example, versions("current_version" to "4") leaves the ad switches as the stub file has
        // them.
        val all = JSONObject(File("stubs/server/data/versions.json").readText())
        kv.forEach { (k, v) -> all.getJSONObject(Utility.APPID).put(k, v) }
        return all.toString()
    }

    /**
     * Runs the splash screen until it starts an activity, then builds MainActivity from that very
     * intent so the splash's extras reach it. The controller is returned so tests can pause and
     * resume the activity.
     */
    private fun mainController(): ActivityController<MainActivity> {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
    }

    @Test
    fun laterLaunchKeepsUsersCurrencyAndOpensMainAfterTwoSeconds() {
        // The application object must hold the same FirebaseAnalytics instance that the library
        // hands out.
        assertSame(FirebaseAnalytics.getInstance(app), CryptoTracker.mFirebaseAnalytics)
        serve("versions.json" to versions("appopen_ad_count" to "5"))
        launchMain()
        // The served appopen_ad_count of 5 must be stored before the next start is simulated,
        // because the open-count comparison on that start uses it.
        waitUntil { prefs.getIntPref("appOpenAdViewCount") == 5 }
        prefs.saveStringPref("currency", "EUR"); prefs.saveStringPref("currencySymbol", "€"); prefs.saveStringPref("currencyRate", "0.92")
        app.onCreate() // the app's next start: open count 2, below 5 - 1
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Nothing has started at 1900 ms, and 100 ms more starts MainActivity, which pins the
        // splash delay on this path to two seconds.
        idle(1900)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(100)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // A later start must not overwrite the user's chosen currency with the first-run USD
        // defaults.
        assertEquals(listOf("EUR", "€", "0.92"), listOf("currency", "currencySymbol", "currencyRate").map { prefs.getStringPref(it) })
    }

    @Test
    fun tabsLoadTheirFragmentsAndPushTypeOpensItsTabOnceOnResume() {
        val c = mainController()
        val main = c.get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        // Idling first lets the fragment transaction commit before the frame's fragment is read.
        fun shown(): Any? { idle(100); return main.supportFragmentManager.findFragmentById(R.id.frame_layout) }
        nav.selectedItemId = R.id.menu_news
        assertTrue(shown() is DashNewsTabFragment)
        nav.selectedItemId = R.id.menu_more
        assertTrue(shown() is MoreFragment)
        // A saved type is read on resume: 1 opens Home and 3 opens News.
        prefs.saveStringPref("type", "1"); c.pause().resume()
        assertTrue(shown() is HomeFragment)
        prefs.saveStringPref("type", "3"); c.pause().resume()
        assertTrue(shown() is DashNewsTabFragment)
        // Once the saved type has been used and cleared to an empty string, a plain resume keeps
        // the tab the user picked, so a pushed type opens its tab only once.
        nav.selectedItemId = R.id.menu_more; c.pause().resume()
        assertTrue(shown() is MoreFragment)
        assertEquals("", prefs.getStringPref("type"))
        // Back on the main screen finishes the activity rather than returning to an earlier tab.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun versionCheckSavesAdSettingsAndOffersUpdateOnlyAboveInstalledVersion() {
        launchMain()
        waitUntil { prefs.getStringPref("bannerAd") != null }
        assertEquals(listOf("1", "1", "1"), listOf("bannerAd", "nativeAd", "interstitialAd").map { prefs.getStringPref(it) })
        assertNull(ShadowDialog.getLatestDialog()) // served version 3 = installed 3
        // Serves a higher current_version with is_force_update 1, all ad switches off and new
        // counts, so one launch checks both the dialog and the stored settings.
        serve("versions.json" to versions("current_version" to "4", "is_force_update" to "1", "banner_ad" to "0", "native_ad" to "0",
            "full_screen_ad" to "0", "appopen_ad_count" to "6", "fullscreen_ad_count" to "2", "native_ad_count" to "4"))
        launchMain()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("A new version is available with faster charts.", dialog.findViewById<TextView>(R.id.tvUpdateInfo).text.toString())
        // A forced update can't be dismissed: the dialog is not cancelable and its cancel button
        // is hidden.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tvCancel).visibility)
        assertEquals(listOf("0", "0", "0"), listOf("bannerAd", "nativeAd", "interstitialAd").map { prefs.getStringPref(it) })
        // The 6, 6, 2, 4 values show that appopen_ad_count goes to both the pref and a static,
        // while the fullscreen and native counts go only to statics.
        assertEquals(listOf(6, 6, 2, 4), listOf(prefs.getIntPref("appOpenAdViewCount"), Utility.appOpenAdsLoadCount,
            Utility.interstitialAdsLoadCount, Utility.nativeAdsLoadCount))
    }

    @Test
    fun resumeRegistersDeviceOncePerTokenAndNeverBlacklisted() {
        prefs.saveStringPref("pushToken", "tokA")
        val c = mainController()
        // old_push_token equal to the current token marks a finished registration.
        waitUntil { prefs.getStringPref("old_push_token") == "tokA" }
        assertTrue(prefs.getBooleanPreference("deviceAdd"))
        val sent = requests(device)[0].getJSONObject("body")
        assertEquals(listOf(Utility.APPID, "Android", Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE, "tokA"),
            listOf("app_id", "os", "model_name", "os_version", "push_token").map { sent.getString(it) })
        // A resume with the same token, and one with the BLACKLISTED token, must send nothing
        // within 2500 ms. Only tokB produces a second request, so the list ends as exactly tokA,
        // tokB.
        c.pause().resume(); idle(2500) // same token
        prefs.saveStringPref("pushToken", "BLACKLISTED"); c.pause().resume(); idle(2500)
        prefs.saveStringPref("pushToken", "tokB"); c.pause().resume()
        waitUntil { prefs.getStringPref("old_push_token") == "tokB" }
        assertEquals(listOf("tokA", "tokB"), requests(device).map { it.getJSONObject("body").getString("push_token") })
    }

    @Test
    fun notificationDenialsAreCountedUntilTheExplainedRequest() {
        // With notifications disabled, the launch asks for the notification permission.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // Feeds a denial back through the activity's permission callback, using the request code
        // and permission list it asked with.
        fun deny(main: MainActivity) = shadowOf(main).lastRequestedPermission.run {
            main.onRequestPermissionsResult(requestCode, requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)); idle(100)
        }
        deny(launchMain())
        assertEquals(1, prefs.getIntPref("notiDeniedCount"))
        assertNull(shadowOf(launchMain()).lastRequestedPermission) // not asked again in this run
        CryptoTracker.notificationDontAllow = false // the app's next process
        deny(launchMain())
        // The second denial brings the count to Utility.deniedCount. At that point the request
        // switches to the explained form whose dialog is checked below.
        assertEquals(Utility.deniedCount, prefs.getIntPref("notiDeniedCount"))
        idle(100) // the explained request's reason dialog (PermissionX 1.6.4 closes it at once for this permission)
        assertEquals(app.getString(R.string.noti_info), ShadowDialog.getLatestDialog()
            .findViewById<TextView>(com.permissionx.guolindev.R.id.messageText).text.toString())
    }
}
