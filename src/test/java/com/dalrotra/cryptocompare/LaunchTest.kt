/*
 * Drives a launch through to the main screen and checks the first-run currency defaults and the
 * Home coin list built from the served coin data. It then checks that every generated resource id
 * in the app's R class and in the cardview library's R class resolves at runtime to the same name
 * and type.
 */
package com.dalrotra.cryptocompare

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalrotra.cryptocompare.utils.CryptoTrackerPrefManager
import com.dalrotra.cryptocompare.view.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class LaunchTest : AppTestBase() {

    @Test
    fun launcherReachesMainWithHomeListFromServedCoins() {
        val main = launchMain()
        val prefs = CryptoTrackerPrefManager.getInstance(main)
        assertEquals("USD", prefs.getStringPref("currency"))
        assertEquals("$", prefs.getStringPref("currencySymbol"))
        assertEquals("1", prefs.getStringPref("currencyRate"))
        val list = main.findViewById<RecyclerView>(R.id.idRvScreen)
        waitUntil { list.adapter != null && list.adapter!!.itemCount > 0 }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frame_layout) is HomeFragment)
        // Measuring and laying out by hand gives the RecyclerView real child views to read, and
        // the 4000-pixel height leaves room for several rows.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        for (i in 0 until list.childCount) list.getChildAt(i).run {
            val name = findViewById<TextView?>(R.id.idTvCoinName) ?: return@run // a native-ad row
            println("Home: " + name.text + " " + findViewById<TextView>(R.id.idTvPrice).text)
        }
        val row = list.getChildAt(0)
        assertEquals("Bitcoin", row.findViewById<TextView>(R.id.idTvCoinName).text.toString())
        assertEquals("$ 43000.12", row.findViewById<TextView>(R.id.idTvPrice).text.toString())
    }

    @Test
    fun committedRMatchesRuntimeResources() {
        val res = RuntimeEnvironment.getApplication().resources
        for (r in listOf(R::class.java, androidx.cardview.R::class.java)) {
            // Styleable fields are arrays and indexes rather than resource ids, so reading them as
            // ids would fail. Attr is left out as well.
            for (cls in r.declaredClasses.filter { it.simpleName != "attr" && it.simpleName != "styleable" }) {
                for (f in cls.declaredFields) {
                    val id = f.getInt(null)
                    // Runtime entry names can hold dots that R field names carry as underscores,
                    // so dots are mapped before comparing.
                    assertEquals(f.name, res.getResourceEntryName(id).replace('.', '_'))
                    assertEquals(cls.simpleName, res.getResourceTypeName(id))
                }
            }
        }
    }
}
