/*
 * Tests the Home coin list against the stub server: its rates and colours, search, favourites and
 * native-ad rows, plus the favourites screen. home() serves again with versions.json edited to
 * switch native ads on or off and to set their interval, then waits until those values reach
 * preferences and the list has rows. The helpers lay out the RecyclerView to read row texts and
 * heart drawables, and they refresh by calling the swipe listener directly.
 */
package com.dalrotra.cryptocompare

import android.app.Activity
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalrotra.cryptocompare.nativeAd.AdmobNativeAdAdapter
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.utils.Utility
import com.dalrotra.cryptocompare.view.activity.FavActivity
import com.dalrotra.cryptocompare.view.activity.MainActivity
import com.dalrotra.cryptocompare.view.responseBean.CoinListResModel.CoinDataModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

class CoinListTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = CryptoTrackerPrefManager.getInstance(app)

    @After
    fun resetNativeCount() {
        // Puts the shared load count back to 5, so native ads loaded in one test do not change the
        // next test.
        Utility.nativeAdsLoadCount = 5
    }

    /** Launches with the served version data's native ad flag and interval (and any [files]) replaced; waits for it and the list. */
    private fun home(native: String = "0", every: String = "5", vararg files: Pair<String, String>): MainActivity {
        // These edits depend on versions.json containing exactly "native_ad":"1" and
        // "native_ad_count":"5". If either text is absent, replace changes nothing.
        serve("versions.json" to File("stubs/server/data/versions.json").readText()
            .replace("\"native_ad\":\"1\"", "\"native_ad\":\"$native\"")
            .replace("\"native_ad_count\":\"5\"", "\"native_ad_count\":\"$every\""), *files)
        val main = launchMain()
        // A matching nativeAd preference shows that the version check ran with these values.
        waitUntil { prefs.getStringPref("nativeAd") == native && (rv(main).adapter?.itemCount ?: 0) > 0 }
        return main
    }

    private fun rv(a: Activity) = a.findViewById<RecyclerView>(R.id.idRvScreen)
    /**
     * Lays the list out and keeps every child, so native-ad rows show up as null names.
     */
    private fun rows(a: Activity) = rv(a).run { measure(0, 0); layout(0, 0, 1080, 5000); (0 until childCount).map { getChildAt(it) } }
    /**
     * Returns null when the row has no such view, as ad rows do.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
    private fun names(a: Activity) = rows(a).map { it.text(R.id.idTvCoinName) }
    /**
     * The mipmap resource from which the heart drawable was created.
     */
    private fun heart(row: View) = shadowOf(row.findViewById<ImageView>(R.id.idIvFav).drawable).createdFromResId
    /**
     * The names in the saved favourites list, or null if nothing has been saved.
     */
    private fun saved() = prefs.getFavUpcomingList("favUpcoming")?.map { it.name }
    private fun click(a: Activity, row: Int, id: Int) = rows(a)[row].findViewById<View>(id).performClick()

    private fun refresh(a: Activity, waitNew: Boolean = true) {
        val old = rv(a).adapter
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(a.findViewById(R.id.idSwipeCoinTracker), "mListener").onRefresh()
        // A successful reload installs a new adapter. Offline no new adapter appears, which is why
        // waitNew can be false.
        if (waitNew) waitUntil { rv(a).adapter !== old }
    }

    private fun search(a: Activity, query: String, items: Int) {
        a.findViewById<SearchView>(R.id.idSearchCoin).setQuery(query, false)
        waitUntil { rv(a).adapter!!.itemCount == items }
    }

    /**
     * The colour of the span on the % character.
     */
    private fun percentColour(row: View) = (row.findViewById<TextView>(R.id.idTvPricePercent).text as Spanned)
        .run { indexOf('%').let { getSpans(it, it + 1, ForegroundColorSpan::class.java).single().foregroundColor } }

    @Test
    fun homeListsCoinsAtStoredRateWithColouredChangeRefreshesOfflineToastAndSearches() {
        // Saved before launch: 43000.12 × 0.79 = 33970.0948, which is shown as £ 33970.09.
        prefs.saveStringPref("currencySymbol", "£")
        prefs.saveStringPref("currencyRate", "0.79")
        val main = home()
        assertEquals(listOf("Bitcoin", "Ethereum", "Tether", "XRP", "Solana", "Dogecoin"), names(main))
        val (btc, eth) = rows(main)
        assertEquals(listOf("BTC", "£ 33970.09", "(-1.5%)"), listOf(R.id.idTvSymbol, R.id.idTvPrice, R.id.idTvPricePercent).map { btc.text(it) })
        assertEquals("(2.35%)", eth.text(R.id.idTvPricePercent))
        // The negative change is red and the positive one is green.
        assertEquals(listOf(app.getColor(R.color.red), app.getColor(R.color.green)), listOf(btc, eth).map(::percentColour))
        waitUntil { requests("/icons/btc.png").isNotEmpty() }

        refresh(main)
        // One request from the launch and one from the refresh.
        assertEquals(2, requests("/v2/coins").size)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        refresh(main, waitNew = false)
        assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast())
        // The offline refresh only shows a toast, so the count stays at 2.
        assertEquals(2, requests("/v2/coins").size)

        // The name search ignores case.
        search(main, "CoIn", 2)
        assertEquals(listOf("Bitcoin", "Dogecoin"), names(main))
        // "usdt" is not in any coin name here, so Tether is found through its symbol.
        search(main, "usdt", 1)
        assertEquals(listOf("Tether"), names(main))
        search(main, "", 6)
    }

    @Test
    fun searchSkipsNoCoinForANullNameAndMatchesItBySymbol() {
        // The first coin's "n" is null. The short keys are those the stub serves.
        val main = home("0", "5", "coins.json" to """[{"i":"x","n":null,"s":"NONAME","pu":"1","p24":"1"},
            {"i":"bitcoin","n":"Bitcoin","s":"BTC","pu":"2","p24":"1"},{"i":"ethereum","n":"Ethereum","s":"ETH","pu":"3","p24":"1"}]""")
        // A null name does not stop the other coins from matching.
        search(main, "bt", 1)
        assertEquals(listOf("Bitcoin"), names(main))
        // The coin with the null name is still found by its symbol, NONAME.
        search(main, "noname", 1)
    }

    @Test
    fun nativeAdRowsSitAfterEveryServedCountAndRowsStillWorkThroughTheWrapper() {
        // Native ads are on, with one ad row after every two coins.
        val main = home("1", "2")
        refresh(main)
        assertTrue(rv(main).adapter is AdmobNativeAdAdapter)
        // Six coins give three ad rows, the last one after Dogecoin.
        assertEquals(listOf("Bitcoin", "Ethereum", null, "Tether", "XRP", null, "Solana", "Dogecoin", null), names(main))
        // Row 3 is Tether, so the wrapper maps on-screen positions past the ad rows.
        click(main, 3, R.id.idllFav)
        assertEquals(listOf("Tether"), saved())
        search(main, "coin", 3)
        // Filtered results still get an ad row after every second coin.
        assertEquals(listOf("Bitcoin", "Dogecoin", null), names(main))
        click(main, 1, R.id.idCvCoin)
        // After filtering, row 1 is Dogecoin, and it is passed on as coin_data.
        assertEquals("Dogecoin", (shadowOf(main).nextStartedActivity.getSerializableExtra("coin_data") as CoinDataModel).name)
    }

    @Test
    fun heartTogglesSavedFavouritesByNameAndSavedOnesShowFilledOnReload() {
        val main = home()
        // Taps the heart on the given row and returns the saved names.
        val fav = { row: Int -> click(main, row, R.id.idllFav); saved() }
        assertEquals(listOf("Bitcoin"), fav(0))
        assertEquals(R.mipmap.ic_heart_fill, heart(rows(main)[0]))
        // A new favourite is added at the end of the list.
        assertEquals(listOf("Bitcoin", "Ethereum"), fav(1))
        assertEquals(listOf("Ethereum"), fav(0))
        assertEquals(R.mipmap.ic_heart_empty, heart(rows(main)[0]))
        // Removing the last favourite leaves an empty list, not null.
        assertEquals(emptyList<String>(), fav(1))
        assertEquals(listOf("Ethereum"), fav(1))
        // Writes the favourites straight into preferences, so Bitcoin is saved while its heart
        // still shows empty.
        prefs.saveStringPref("favUpcoming", """[{"n":"Ethereum"},{"n":"Bitcoin"}]""")
        // Tapping removes Bitcoin, so the toggle follows the saved list and not the heart on
        // screen.
        assertEquals(listOf("Ethereum"), fav(0))
        refresh(main)
        // After the reload, the hearts match the saved names and only Ethereum's is filled.
        assertEquals(listOf(R.mipmap.ic_heart_empty, R.mipmap.ic_heart_fill, R.mipmap.ic_heart_empty), rows(main).take(3).map(::heart))
    }

    @Test
    fun headerHeartOpensOnlyFavouritesWithSearchAndUnfavouriteRemovesAfterReload() {
        prefs.saveStringPref("favUpcoming", """[{"n":"Bitcoin"},{"n":"Solana"}]""")
        val main = home()
        // ivIcon on the Home screen opens FavActivity.
        main.findViewById<View>(R.id.ivIcon).performClick()
        val fav = Robolectric.buildActivity(FavActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitUntil { (rv(fav).adapter?.itemCount ?: 0) > 0 }
        // Only the saved coins are shown, in the order of the coin list.
        assertEquals(listOf("Bitcoin", "Solana"), names(fav))
        assertEquals(listOf(R.mipmap.ic_heart_fill, R.mipmap.ic_heart_fill), rows(fav).map(::heart))
        search(fav, "SOL", 1)
        assertEquals(listOf("Solana"), names(fav))
        search(fav, "", 2)
        val old = rv(fav).adapter
        click(fav, 0, R.id.idllFav)
        // Removing a favourite reloads the list with a new adapter.
        waitUntil { rv(fav).adapter !== old }
        assertEquals(listOf("Solana"), names(fav))
        assertEquals(listOf("Solana"), saved())
        // There are three coin-list fetches in all: the Home load, the favourites screen's load
        // and its reload.
        assertEquals(3, requests("/v2/coins").size)
    }
}
