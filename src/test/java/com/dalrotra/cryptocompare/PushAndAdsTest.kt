/*
 * Covers the push and ad paths. These are a data push that posts a notification whose tap opens
 * the pushed tab, token registration from onNewToken, and notification-style pushes. They also
 * include banner visibility by server switch and by fill, the interstitial counter on coin taps,
 * and the app-open ad on the splash path. MobileAds.setStandInFill switches whether later ad loads
 * fill, and the @After method sets it back to no fill so each test starts without fill. Ad state
 * is read through preference counters and, for the app-open ad, a private field of AppOpenManager.
 */
package com.dalrotra.cryptocompare

import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalrotra.cryptocompare.ads.AppOpenManager
import com.dalrotra.cryptocompare.notification.MyFirebaseMessagingService
import com.dalrotra.cryptocompare.notification.Notification
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.view.activity.CoinDetailsActivity
import com.dalrotra.cryptocompare.view.activity.MainActivity
import com.dalrotra.cryptocompare.view.activity.SplashScreenActivity
import com.dalrotra.cryptocompare.view.fragment.DashNewsTabFragment
import com.dalrotra.cryptocompare.view.fragment.HomeFragment
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class PushAndAdsTest : AppTestBase() {
    private val app = RuntimeEnvironment.getApplication() as CryptoTracker
    private val prefs = CryptoTrackerPrefManager.getInstance(app)

    @After
    fun noFill() = MobileAds.setStandInFill(false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Wraps a JSON string as the message's data entry, the shape the service reads.
     */
    private fun push(json: String) = RemoteMessage.Builder("x").addData("data", json).build()
    /**
     * Joins title and text with a bar so one assertion checks both.
     */
    private fun text(n: android.app.Notification) = n.extras.getString(EXTRA_TITLE) + "|" + n.extras.getCharSequence(EXTRA_TEXT)

    @Test
    fun dataPushPostsNotificationOpeningItsTabAndNewTokenIsRegistered() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        service.onNewToken("tokN")
        service.onMessageReceived(push("""{"message":"BTC is up","image":"","timestamp":"1","type":"1"}"""))
        assertEquals(0, posted.size()) // no title: malformed
        // The rejected push also leaves the pending type unset.
        assertEquals("", prefs.getStringPref("type"))
        service.onMessageReceived(push("""{"message":"BTC is up","image":"","timestamp":"1","type":"3","title":"Markets"}"""))
        val n = posted.getNotification(0)
        // The built text carries one space on each side of the message.
        assertEquals("Markets| BTC is up ", text(n))
        // The notification's PendingIntent holds the intent for MainActivity, and building from it
        // shows that type 3 leads to the News tab.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup().get()
        idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frame_layout) is DashNewsTabFragment)
        waitUntil { requests("/development/common/api/device_info").isNotEmpty() }
        assertEquals("tokN", requests("/development/common/api/device_info")[0].getJSONObject("body").getString("push_token"))
        // A message with notification keys and no data entry is shown with the app name as its
        // title.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.body", "Hello") }))
        assertEquals(app.getString(R.string.app_name) + "| Hello ", text(posted.getNotification(0)))
        // serviceNotification takes the message before the title, as the T| m output shows.
        assertEquals("T| m ", text(Notification.serviceNotification(app, "m", "T", "")))
        assertEquals(1, posted.size()) // built, not posted
    }

    @Test
    fun bannerOnlyWhenEnabledAndHiddenWhenItFailsToLoad() {
        fun container(m: MainActivity) = m.findViewById<FrameLayout>(R.id.ad_view_container)
        // banner_ad 0 turns the banner off, so the container stays empty and hidden.
        serve("versions.json" to """{"${app.packageName}":{"current_version":"3","banner_ad":"0"}}""")
        val off = container(launchMain())
        waitUntil { prefs.getStringPref("bannerAd") == "0" }
        assertEquals(0, off.childCount)
        assertEquals(View.GONE, off.visibility)
        // With the default served data the version check turns the banner on. No ad fills, so the
        // AdView is added and the container hides again.
        serve()
        val failed = container(launchMain()) // banner turned on by the version check, no fill
        waitUntil { failed.getChildAt(0) is AdView }
        idle()
        assertEquals(View.GONE, failed.visibility)
        MobileAds.setStandInFill(true)
        val filled = container(launchMain())
        // With fill on, the container keeps the AdView and turns visible.
        waitUntil { filled.getChildAt(0) is AdView && filled.visibility == View.VISIBLE }
    }

    @Test
    fun interstitialCountsAndShowsLoadedAdBeforeNavigatingNeverStuck() {
        val main = launchMain() // Home selected: count 1
        waitUntil { prefs.getStringPref("interstitialAd") == "1" }
        fun count() = prefs.getFullScreenAdsCount("interstitialAdCount")
        // Pops the started intent, so null means nothing started since the last call.
        fun opened() = shadowOf(main).nextStartedActivity?.component?.className
        fun tapCoin() {
            val list = main.findViewById<RecyclerView>(R.id.idRvScreen)
            waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            list.getChildAt(0).findViewById<View>(R.id.idCvCoin).performClick()
        }
        tapCoin()
        assertEquals(2, count())
        assertEquals(CoinDetailsActivity::class.java.name, opened())
        tapCoin() // at the threshold 3, no ad loaded: leaves at once
        assertEquals(3, count())
        assertEquals(CoinDetailsActivity::class.java.name, opened())
        MobileAds.setStandInFill(true)
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        nav.selectedItemId = R.id.menu_more
        nav.selectedItemId = R.id.menu_home // the new Home requests an ad on resume
        idle()
        // Selecting More and then Home each add one, taking the count from 3 to 5.
        assertEquals(5, count())
        tapCoin()
        // At the threshold with an ad loaded, the ad is shown and the count resets to 0 instead of
        // navigating.
        assertEquals(0, count())
        assertNull(opened()) // the ad is on screen
        val home = main.supportFragmentManager.findFragmentById(R.id.frame_layout) as HomeFragment
        // Dismissing the ad runs the held-back navigation to the coin details screen.
        home.interstitialAd!!.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
        assertEquals(CoinDetailsActivity::class.java.name, opened())
    }

    @Test
    fun splashAdPathEndsInMainWithAndWithoutAnAd() {
        launchMain() // first run: the ad path, nothing loads
        assertEquals(1, prefs.getFullScreenAdsCount("appOpenAdCount"))
        MobileAds.setStandInFill(true)
        app.onCreate() // the next start, count 2: the ad path again
        idle()
        // Reads the loaded app-open ad from AppOpenManager's private field by reflection, so the
        // test can fire its dismiss callback.
        val ad = AppOpenManager::class.java.getDeclaredField("appOpenAd").apply { isAccessible = true }.get(app.appOpenManager) as AppOpenAd
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        idle()
        assertNull(shadowOf(splash).peekNextStartedActivity()) // the ad is on screen
        // Showing the ad resets the open count to 0 and holds MainActivity back.
        assertEquals(0, prefs.getFullScreenAdsCount("appOpenAdCount"))
        // Dismissing the app-open ad continues to MainActivity.
        ad.fullScreenContentCallback!!.onAdDismissedFullScreenContent()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
