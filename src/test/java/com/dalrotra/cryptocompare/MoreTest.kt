/*
 * Checks the More tab and the screens it opens. This covers the version label, the notification
 * row and its explained request, and the disclaimer dialog. It also covers the About, Feedback and
 * Currency rows with their interstitial count, feedback sending with its blank and offline checks,
 * and the About screen's app list with its launch, store, rating, feedback and share actions.
 * home() waits for Home's coin list before leaving Home, more() switches to the More tab and waits
 * for its views, and open() taps a row and builds the started activity from the captured intent.
 * Posted requests and the stub server's store are read back over HTTP.
 */
package com.dalrotra.cryptocompare

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotra.cryptocompare.utils.CommonDialog
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.view.activity.AboutUsActivity
import com.dalrotra.cryptocompare.view.activity.CurrencyActivity
import com.dalrotra.cryptocompare.view.activity.FeedbackActivity
import com.dalrotra.cryptocompare.view.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

class MoreTest : AppTestBase() {

    /**
     * Store link prefix; the About actions are expected to append a package name to it.
     */
    private val store = "https://play.google.com/store/apps/details?id="
    /**
     * Feedback post path, used to prove that no request went out while offline.
     */
    private val feedbackPath = "/development/common/api/SendFeedback"

    // Home's coin answer must land first: HomeFragment observes it on the activity and crashes once detached.
    private fun home() = launchMain().also { m -> waitUntil { m.findViewById<RecyclerView>(R.id.idRvScreen)?.adapter != null } }

    private fun more(main: MainActivity = home()): MainActivity {
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.menu_more
        shadowOf(Looper.getMainLooper()).idle()
        // tvVersion exists only once MoreFragment's view is attached, so it marks the tab as
        // ready.
        waitUntil { main.findViewById<View>(R.id.tvVersion) != null }
        return main
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString().trim()

    /**
     * Pops the next started intent, so each call sees a newly started activity or null.
     */
    private fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity

    /** Taps a More row and builds the screen it starts. */
    private fun <T : Activity> open(row: Int, cls: Class<T>): T {
        val main = more()
        main.findViewById<View>(row).performClick()
        return Robolectric.buildActivity(cls, started(main)).setup().get()
    }

    @Test
    fun moreShowsVersionNotificationRowDisclaimerAndOpensRows() {
        val main = more()
        assertEquals("Version : 1.3", text(main, R.id.tvVersion))
        // The row shows while the notification permission is not granted; after the grant further
        // down it hides.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.idAllowNoti).visibility)
        main.findViewById<View>(R.id.idAllowNoti).performClick()
        // PermissionX 1.6.4 has no rationale entry for POST_NOTIFICATIONS, so its dialog closes itself at once.
        assertEquals(main.getString(R.string.noti_info), ShadowDialog.getLatestDialog()
            .findViewById<TextView>(com.permissionx.guolindev.R.id.messageText).text.toString())

        // Two taps before the looper runs and one after must still end in a single CommonDialog,
        // so the disclaimer is never added twice.
        repeat(2) { main.findViewById<View>(R.id.llDisclaimer).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.llDisclaimer).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialogs = main.supportFragmentManager.fragments.filterIsInstance<CommonDialog>()
        assertEquals(1, dialogs.size)
        val d = dialogs[0].requireView()
        assertEquals(listOf(main.getString(R.string.info_title), main.getString(R.string.disclaimer_info), "OK"),
            listOf(R.id.tvTitle, R.id.tvMessage, R.id.tvPositive).map { d.findViewById<TextView>(it).text.toString() })
        // The disclaimer has only a positive button, so the negative one is hidden.
        assertEquals(View.GONE, d.findViewById<View>(R.id.tvNegative).visibility)
        d.findViewById<View>(R.id.tvPositive).performClick()

        val prefs = CryptoTrackerPrefManager.getInstance(main)
        // Each of the three row taps below adds one to interstitialAdCount as it navigates, which
        // the count + 3 check verifies.
        val count = prefs.getFullScreenAdsCount("interstitialAdCount")
        for ((row, cls) in listOf(R.id.llAbout to AboutUsActivity::class, R.id.llFeedback to FeedbackActivity::class,
                R.id.llCurrency to CurrencyActivity::class)) {
            main.findViewById<View>(row).performClick()
            assertEquals(cls.java.name, started(main).component!!.className)
        }
        assertEquals(count + 3, prefs.getFullScreenAdsCount("interstitialAdCount"))

        // Granting the permission and entering More again shows that the row hides once
        // notifications are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        more(main)
        assertEquals(View.GONE, main.findViewById<View>(R.id.idAllowNoti).visibility)
    }

    @Test
    fun feedbackSendsTypedTextAndRejectsBlankOrOffline() {
        val fb = open(R.id.llFeedback, FeedbackActivity::class.java)
        val field = fb.findViewById<EditText>(R.id.et_feedback)
        // Whitespace only counts as blank and gives the error toast before any network check.
        field.setText("   ")
        fb.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals(fb.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast())
        val cm = shadowOf(fb.getSystemService(ConnectivityManager::class.java))
        // Keeps the real network info so it can be restored after the offline check.
        val net = fb.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        field.setText("Great app")
        fb.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals(fb.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast())
        // Neither rejected submit reached the server.
        assertTrue(requests(feedbackPath).isEmpty())

        cm.setActiveNetworkInfo(net)
        fb.findViewById<View>(R.id.btn_submit).performClick()
        // A successful send finishes the activity, so waiting on that lets the server reply land
        // first.
        waitUntil { fb.isFinishing }
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
        // Reading the server's stored record checks the payload itself, not just that the path was
        // hit.
        val sent = JSONObject(URL("$baseUrl/__store").readText()).getJSONArray("feedback").getJSONObject(0)
        assertEquals("Great app", sent.getString("message"))
        assertEquals(BuildConfig.APPLICATION_ID, sent.getString("app_id"))
    }

    @Test
    fun aboutUsListsAppsAndOpensThemRateFeedbackShare() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Installing a package with a launcher activity makes the first listed app count as
        // installed, so tapping it launches that activity. The second app is not installed and its
        // tap opens the store.
        pm.installPackage(PackageInfo().apply { packageName = "com.example.dailynotes" })
        val launcher = ComponentName("com.example.dailynotes", "com.example.dailynotes.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        val about = open(R.id.llAbout, AboutUsActivity::class.java)
        val list = about.findViewById<RecyclerView>(R.id.idRvAppList)
        waitUntil { list.adapter != null }
        assertEquals("About Crypto Tracker", text(about, R.id.idTvTitle))
        assertEquals("Track crypto prices, charts and news in one place.", text(about, R.id.idTvDesc))
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val rows = (0 until 3).map { list.getChildAt(it) }
        assertEquals(listOf("Daily Notes", "Unit Converter", "App Name"),
            rows.map { it.findViewById<TextView>(R.id.idTvAppTitle).text.toString() })
        // The second row hides its description while the first and third show theirs.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE),
            rows.map { it.findViewById<View>(R.id.idTvAppDesc).visibility })
        // Waiting for the icon request shows that rows load their app icons from the server.
        waitUntil { requests("/icons/notes.png").isNotEmpty() }

        rows[0].performClick()
        assertEquals(launcher, started(about).component)
        rows[1].performClick()
        assertEquals(store + "com.example.units", started(about).dataString)
        about.findViewById<View>(R.id.idTvRating).performClick()
        assertEquals(store + BuildConfig.APPLICATION_ID, started(about).dataString)
        about.findViewById<View>(R.id.idTvSendFeedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, started(about).component!!.className)
        about.findViewById<View>(R.id.ivIcon).performClick()
        // The share tap starts a chooser, and the actual ACTION_SEND intent rides in its
        // EXTRA_INTENT.
        val share = started(about).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to store + BuildConfig.APPLICATION_ID, share.action to share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aboutUsWithoutDataToastsServerMessageAndHidesSection() {
        // An empty JSON object carries no data for the app, so the screen toasts the message and
        // hides the about block.
        serve("about.json" to "{}")
        val about = open(R.id.llAbout, AboutUsActivity::class.java)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No data found for this app", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, about.findViewById<View>(R.id.idLLAbout).visibility)
    }
}
