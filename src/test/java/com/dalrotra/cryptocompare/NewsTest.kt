/*
 * Checks the News tab: its six category tabs, the page-1 request for the first screen, and list
 * rows with title, source, relative time and optional image. It also checks the empty state on the
 * last tab and the details screen with its stripped body, source, dates and Read more link.
 * newsPage() opens the tab if needed, selects a category and waits until that page has either a
 * list adapter or a visible error block. openRow() lays out the list, taps a row and builds
 * DashNewsDetailsActivity from the intent the tap started.
 */
package com.dalrotra.cryptocompare

import android.content.Intent
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalrotra.cryptocompare.view.activity.DashNewsDetailsActivity
import com.dalrotra.cryptocompare.view.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

class NewsTest : AppTestBase() {

    /**
     * Builds the expected date text the way the rows must show it: the parsed time relative to now
     * at minute resolution, so the checks hold whatever day the test runs.
     */
    private fun ago(date: String) = DateUtils.getRelativeTimeSpanString(
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date)!!.time,
        System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

    // Home's coin answer must land first: HomeFragment observes it on the activity and crashes once detached.
    private fun home() = launchMain().also { m -> waitUntil { m.findViewById<RecyclerView>(R.id.idRvScreen)?.adapter != null } }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Selects News tab [index] (opening the News tab first) and returns its page's view once loaded. */
    private fun newsPage(main: MainActivity, index: Int): View {
        // The ViewPager exists only while the News fragment is shown, so its absence means the tab
        // must be opened first.
        if (main.findViewById<ViewPager>(R.id.viewPager) == null) {
            main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.menu_news
            waitUntil { main.findViewById<ViewPager>(R.id.viewPager) != null }
        }
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        lateinit var page: View
        waitUntil {
            // instantiateItem gives back the pager's fragment for that index. Until its view
            // exists the lambda returns false and waitUntil polls again.
            page = (pager.adapter!!.instantiateItem(pager, index) as Fragment).view ?: return@waitUntil false
            page.findViewById<RecyclerView>(R.id.idRvDashNews).adapter != null ||
                page.findViewById<View>(R.id.llErrorData).visibility == View.VISIBLE
        }
        return page
    }

    /** Lays out the list of [page] and taps row [row], returning the details screen it opens. */
    private fun openRow(main: MainActivity, page: View, row: Int): DashNewsDetailsActivity {
        val list = page.findViewById<RecyclerView>(R.id.idRvDashNews)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        list.getChildAt(row).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DashNewsDetailsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DashNewsDetailsActivity::class.java, intent).setup().get()
    }

    @Test
    fun newsTabListsEachScreenAndTapOpensDetails() {
        val main = home()
        val page = newsPage(main, 0)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Breaking", "Cryptocurrency", "Stock Market", "Economy", "Forex", "Commodities"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The first tab must have asked get_screen.php for screen_ID 1 and page 1.
        assertTrue(requests("/get_screen.php").map { it.getJSONObject("query") }
            .any { it.getString("screen_ID") == "1" && it.getString("page") == "1" })
        val list = page.findViewById<RecyclerView>(R.id.idRvDashNews)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        assertEquals(3, list.adapter!!.itemCount)
        val (first, second) = list.getChildAt(0) to list.getChildAt(1)
        assertEquals("Bitcoin holds above 43,000", text(first, R.id.idTvTitle))
        assertEquals("Coin Desk Wire", text(first, R.id.idTvAuthor))
        assertEquals(ago("2026-12-15 09:30:00"), text(first, R.id.idTvDate))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ivNews).visibility)
        // A row without an image hides its image view.
        assertEquals(View.GONE, second.findViewById<View>(R.id.ivNews).visibility)
        val details = openRow(main, page, 1)
        assertEquals("Ethereum fees fall to a yearly low", text(details.window.decorView, R.id.idTvTitle))

        // The last tab has no items in the served data, so its error block shows and its list
        // hides.
        val empty = newsPage(main, 5)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.llErrorData).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(R.id.idRvDashNews).visibility)
    }

    @Test
    fun detailsShowItemAndReadMoreOpensLink() {
        // The three items cover the details cases: an HTML body with a full timestamp and a
        // complete link, a free-form date with a link lacking a scheme, and an empty date and
        // link.
        serve("news.json" to """{"1":[
            {"HEADLINE":"H1","BODY":"<p>Body <b>one</b></p>","related_image_big":"icons/a.png",
             "news_provider_name":"Wire","last_updated":"2026-12-14 18:00:00","news_link":"https://example.com/a"},
            {"HEADLINE":"H2","BODY":"x","related_image_big":"","news_provider_name":"P",
             "last_updated":"Dec 14, 2026","news_link":"example.com/b"},
            {"HEADLINE":"H3","BODY":"y","related_image_big":"","news_provider_name":"P","last_updated":"","news_link":""}]}""")
        val main = home()
        val page = newsPage(main, 0)
        val rows = listOf(0, 1, 2).map { openRow(main, page, it) }
        val root = rows.map { it.window.decorView }
        // HTML tags in BODY are stripped for display.
        assertEquals("Body one", text(root[0], R.id.idTvDesc).trim())
        assertEquals("Source : Wire", text(root[0], R.id.idTvAuthor))
        assertEquals(ago("2026-12-14 18:00:00"), text(root[0], R.id.idTvDate))
        assertEquals(View.VISIBLE, root[0].findViewById<View>(R.id.idLLPhotos).visibility)
        assertEquals(View.GONE, root[1].findViewById<View>(R.id.idLLPhotos).visibility)
        // A date that doesn't match the yyyy-MM-dd HH:mm:ss pattern is shown as given.
        assertEquals("Dec 14, 2026", text(root[1], R.id.idTvDate))
        // An empty date makes the time row INVISIBLE, so it keeps its space.
        assertEquals(View.INVISIBLE, root[2].findViewById<View>(R.id.idLLTime).visibility)
        val links = rows.map { d ->
            d.findViewById<View>(R.id.idBtnReadMore).performClick()
            shadowOf(d).nextStartedActivity?.let { it.action + " " + it.dataString }
        }
        assertEquals(listOf("${Intent.ACTION_VIEW} https://example.com/a", "${Intent.ACTION_VIEW} http://example.com/b", null), links)
    }
}
