/*
 * Tests the coin details screen and the currency picker by running the real app against the stub
 * server. It checks values converted at the saved rate with coloured, arrowed changes; chart
 * fetches for each range, the points they keep and the touch marker; the interstitial ad shown
 * when leaving at the ad count; and picking, searching and saving a currency. Screens are reached
 * by clicking a row or button and then building the activity from the intent the previous screen
 * started. Offline cases remove the active network and expect a connection toast and no new
 * request.
 */
package com.dalrotra.cryptocompare

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.MyMarkerView
import com.dalrotra.cryptocompare.view.activity.CoinDetailsActivity
import com.dalrotra.cryptocompare.view.activity.CurrencyActivity
import com.dalrotra.cryptocompare.view.activity.InterstitialAdCallback
import com.dalrotra.cryptocompare.view.activity.MainActivity
import com.github.mikephil.charting.charts.LineChart
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CoinDetailsTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = CryptoTrackerPrefManager.getInstance(app)
    /**
     * The preference key under which leaving the details screen counts toward a full-screen ad.
     */
    private val count = "interstitialAdCount"

    /**
     * Turns ad fill back off, so the interstitial test's setting does not carry into later tests.
     */
    @After
    fun noAdFill() = MobileAds.setStandInFill(false)

    /** Launches and waits for the Home list and the version check's ad settings. */
    private fun home() = launchMain().also { m -> waitUntil { prefs.getStringPref("interstitialAd") == "1" && rows(m).isNotEmpty() } }

    /**
     * Measures and lays out the list at 1080x5000 so the RecyclerView creates a child view for
     * every row. It then keeps only the coin cards.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.idRvScreen).run {
        measure(0, 0); layout(0, 0, 1080, 5000)
        (0 until childCount).map { getChildAt(it) }.filter { it.findViewById<View>(R.id.idCvCoin) != null }
    }

    /**
     * Uses up the last intent that from started, so each intent opens exactly one activity.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T =
        Robolectric.buildActivity(cls, shadowOf(from).nextStartedActivity).setup().get()

    private fun details(main: MainActivity, row: Int): CoinDetailsActivity {
        rows(main)[row].findViewById<View>(R.id.idCvCoin).performClick()
        return open(main, CoinDetailsActivity::class.java)
    }

    /**
     * Makes the app see no connection, as the check_connection toasts below confirm.
     */
    private fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = window.decorView.text(id)
    /**
     * Gives one string per row, for example "EUR € (0.92) true". The last word tells whether the
     * row's select icon is visible.
     */
    private fun currencies(a: Activity) = rows(a).map { r ->
        listOf(R.id.idTvCurrencyName, R.id.idTvCurrencySymbol, R.id.idTvCurrencyRate).joinToString(" ") { r.text(it) } +
            " " + (r.findViewById<View>(R.id.idIvSelect).visibility == View.VISIBLE)
    }

    @Test
    fun tappedCoinShowsValuesAtStoredRateWithColouredArrowedChanges() {
        // Saved before launch, so the screens convert at this rate: 43000.12 × 0.92 = 39560.1104,
        // which is shown as €39560.11.
        prefs.saveStringPref("currencySymbol", "€")
        prefs.saveStringPref("currencyRate", "0.92")
        val d = details(home(), 0)
        // Only the price and the market cap carry the currency symbol. Volume and the two supply
        // figures are shown as plain numbers.
        assertEquals(listOf("Bitcoin", "Bitcoin (BTC)", "€39560.11", "€772800.0 Million", "21000.0 Million", "19600000", "21000000"),
            listOf(R.id.tvCName, R.id.idTvName, R.id.idTvStockPrice, R.id.idTvMarketCap, R.id.idTvVolume,
                R.id.idTvAvailableSupply, R.id.idTvTotalSupply).map { d.text(it) })
        val (green, red) = listOf(R.color.green, R.color.red).map(app::getColor)
        // Returns four things for one change: the value text, the colour of its single
        // ForegroundColorSpan, the arrow text and the arrow's text colour.
        fun change(value: Int, arrow: Int) = d.findViewById<TextView>(value).let { v ->
            listOf(v.text.toString(), (v.text as Spanned).getSpans(0, v.length(), ForegroundColorSpan::class.java).single().foregroundColor,
                d.text(arrow), d.findViewById<TextView>(arrow).currentTextColor)
        }
        // Positive changes are green with ▲ and negative ones are red with ▼. The one-day change
        // of -1.5% appears in two views.
        assertEquals(listOf("0.2%", green, "▲", green), change(R.id.idTvChangeOneh, R.id.idTv1HArrow))
        assertEquals(listOf("-1.5%", red, "▼", red), change(R.id.idTvOneDay, R.id.idTv1DArrow))
        assertEquals(listOf("-1.5%", red, "▼", red), change(R.id.idTvStockRate, R.id.idTvRateArrow))
        assertEquals(listOf("3.1%", green, "▲", green), change(R.id.idTvChangeWeek, R.id.idTvWeekArrow))
        assertEquals(listOf("-4.2%", red, "▼", red), change(R.id.idTvChangeMonth, R.id.idTvMonthArrow))
        val before = prefs.getFullScreenAdsCount(count)
        // No ad is loaded, so back finishes the screen at once and only raises the interstitial
        // count by one.
        d.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(d.isFinishing)
        assertEquals(before + 1, prefs.getFullScreenAdsCount(count))
    }

    @Test
    fun chartFetchesEachRangeSortedWithoutZerosMarkerShowsTouchedPointAndOfflineOnlyToasts() {
        // A timestamp in seconds. The offsets added to it below are also in seconds, as the ×1000
        // passed to Date shows.
        val t = 1797148800L
        // The served points are out of order. They include a zero price and one point 864000 s, or
        // ten days, before t.
        serve("charts.json" to """{"bitcoin":[[${t + 57600},0.5],[$t,42000],[${t + 28800},0],[${t - 864000},40000]]}""")
        val main = home()
        val d = details(main, 0)
        val chart = d.findViewById<LineChart>(R.id.lineChart)
        val points = { chart.data?.getDataSetByIndex(0)?.run { (0 until entryCount).map { getEntryForIndex(it).x.toLong() to getEntryForIndex(it).y } } }
        waitUntil { chart.data != null }
        // The default view keeps only t and t+57600, in time order. The zero price and the
        // ten-day-old point are left out.
        assertEquals(listOf(t to 42000f, t + 57600 to 0.5f), points())
        val buttons = listOf(R.id.idTv24h to "24h", R.id.idTv1W to "1w", R.id.idTvOneMonth to "1m",
            R.id.idTvThreeMonth to "3m", R.id.idTvSixMonth to "6m", R.id.idTvOneYear to "1y")
        // Lists the range each chart request named in its "type" query value.
        val types = { requests("/v2/coinchart/bitcoin").map { it.getJSONObject("query").getString("type") } }
        // Starts at 1w and ends with 24h, so every click changes the range and must send a new
        // request.
        for ((id, range) in buttons.drop(1) + buttons[0]) {
            val sent = types().size
            d.findViewById<View>(id).performClick()
            waitUntil { types().size > sent }
            assertEquals(range, types().last())
            // 24h and 1w give two points each. The longer ranges also include the ten-day-old
            // point, which makes three.
            waitUntil { points()!!.size == (if (range == "24h" || range == "1w") 2 else 3) }
            // Only the clicked button's text is white.
            assertEquals(buttons.map { it.first == id }, buttons.map { d.findViewById<TextView>(it.first).currentTextColor == app.getColor(R.color.colorWhite) })
        }

        // Gives the chart a size so that a touch position maps to a data point.
        chart.layout(0, 0, 1000, 400)
        // A touch at x=1000, the right edge, selects the latest point: t+57600, priced 0.5.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000f, 200f, 0))
        val marker = chart.marker as MyMarkerView
        assertEquals("0.50", marker.text(R.id.tvPrice))
        // The date is formatted as dd MMM yyyy HH:mm in the default locale, from the point's
        // seconds × 1000.
        assertEquals(SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(Date((t + 57600) * 1000)), marker.text(R.id.tvDate))

        // The served charts.json has no series for row 1's coin.
        val unknown = details(main, 1)
        waitUntil { requests("/v2/coinchart/ethereum").isNotEmpty() }
        // No UI change signals that the reply arrived, so the test waits in real time and drains
        // the main looper before checking that the chart stayed empty.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(unknown.findViewById<LineChart>(R.id.lineChart).data)

        offline()
        val asked = requests("/v2/coinchart/ethereum").size
        // 1w differs from the current range, so online this click would fetch a new chart.
        unknown.findViewById<View>(R.id.idTv1W).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.check_connection) }
        Thread.sleep(300)
        // The request count is still the same after 300 ms, so offline the app only shows the
        // toast.
        assertEquals(asked, requests("/v2/coinchart/ethereum").size)
    }

    @Test
    fun leavingDetailsAtTheAdCountShowsTheLoadedInterstitialAndLeavesOnDismiss() {
        val main = home()
        // Lets ad loads succeed, so the details screen receives an interstitial.
        MobileAds.setStandInFill(true)
        // With the count at 2, leaving the details screen shows the loaded ad.
        prefs.setFullScreenAdsCount(2, count)
        val d = details(main, 0)
        waitUntil { d.interstitialAd != null }
        d.onBackPressed()
        // Back shows the ad instead of finishing the screen, and resets the count to 0.
        assertFalse(d.isFinishing)
        assertEquals(0, prefs.getFullScreenAdsCount(count))
        (d.interstitialAd!!.fullScreenContentCallback as InterstitialAdCallback).onAdDismissedFullScreenContent()
        assertTrue(d.isFinishing)
        assertNull(d.interstitialAd)
    }

    @Test
    fun currencyFromHomeAndMoreListsMarksSearchesAndSavesTheChoicePricesThenUse() {
        val main = home()
        // ivBack on the Home screen opens CurrencyActivity.
        main.findViewById<View>(R.id.ivBack).performClick()
        val cur = open(main, CurrencyActivity::class.java)
        waitUntil { currencies(cur).size == 5 }
        // With no saved currency, USD is the marked row.
        assertEquals(listOf("USD $ (1.0) true", "EUR € (0.92) false", "GBP £ (0.79) false", "INR ₹ (83.25) false", "JPY ¥ (148.5) false"), currencies(cur))
        // The currency icons are fetched from the stub server.
        waitUntil { requests("/icons/eur.png").isNotEmpty() }
        val search = cur.findViewById<SearchView>(R.id.idSearchCoin)
        // Search ignores case and also matches symbols: "gB" puts GBP first, "¥" puts JPY first,
        // and "" puts USD back at the top.
        for ((query, shown) in listOf("gB" to "GBP", "¥" to "JPY", "" to "USD")) {
            search.setQuery(query, false)
            waitUntil { currencies(cur).first().startsWith(shown) }
        }
        assertEquals(5, currencies(cur).size)
        // Tapping EUR moves the mark to it and saves its name, symbol and rate.
        rows(cur)[1].findViewById<View>(R.id.idCvCoin).performClick()
        assertEquals(listOf(false, true, false, false, false), currencies(cur).map { it.endsWith("true") })
        assertEquals(listOf("EUR", "€", "0.92"), listOf("currency", "currencySymbol", "currencyRate").map { prefs.getStringPref(it) })

        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        nav.selectedItemId = R.id.menu_more
        // The More page is built asynchronously, so the test waits until llCurrency exists.
        waitUntil { main.findViewById<View>(R.id.llCurrency) != null }
        main.findViewById<View>(R.id.llCurrency).performClick()
        val again = open(main, CurrencyActivity::class.java)
        waitUntil { currencies(again).size == 5 }
        // The picker opened again shows the saved choice as marked.
        assertEquals("EUR € (0.92) true", currencies(again)[1])

        nav.selectedItemId = R.id.menu_home
        // The Home list is rebuilt when the user returns to it.
        waitUntil { main.findViewById<RecyclerView>(R.id.idRvScreen)?.adapter?.itemCount ?: 0 > 0 }
        // The new rate is applied (43000.12 × 0.92). Home puts a space after the symbol and the
        // details screen does not.
        assertEquals("€ 39560.11", rows(main)[0].text(R.id.idTvPrice))
        assertEquals("€39560.11", details(main, 0).text(R.id.idTvStockPrice))
    }

    @Test
    fun currencyEntryMissingAFieldLeavesNoListAndOfflineRefreshOnlyToastsBothStopRefreshing() {
        // The served EUR entry has no rate.
        serve("currencies.json" to """{"USD":{"name":"USD","imageUrl":"icons/usd.png","symbol":"$","rate":1},"EUR":{"name":"EUR","imageUrl":"icons/eur.png","symbol":"€"}}""")
        val main = home()
        main.findViewById<View>(R.id.ivBack).performClick()
        val cur = open(main, CurrencyActivity::class.java)
        waitUntil { requests("/v2/currencies").isNotEmpty() }
        Thread.sleep(300)
        waitUntil { !cur.findViewById<SwipeRefreshLayout>(R.id.idSwipeCoinTracker).isRefreshing }
        // A single incomplete entry leaves the list with no adapter at all, and refreshing still
        // stops.
        assertNull(cur.findViewById<RecyclerView>(R.id.idRvScreen).adapter)

        offline()
        val swipe = cur.findViewById<SwipeRefreshLayout>(R.id.idSwipeCoinTracker)
        swipe.isRefreshing = true
        // Setting isRefreshing does not call the listener, so the test fetches
        // SwipeRefreshLayout's private mListener and calls it, as a swipe would.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        waitUntil { !swipe.isRefreshing }
        assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast())
        // Only the first request exists, so the offline refresh sent nothing.
        assertEquals(1, requests("/v2/currencies").size)
    }
}
