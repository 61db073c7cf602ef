/*
 * Exercises every ApiRepo call against the stub server and checks both ends of each request: the
 * parsed reply and the values the stub recorded. Each Row pairs a path with a suspend call and a
 * check. ok() first requires Resource.Success, then passes the data and the newest request
 * recorded on that exact path to the check. The second test runs the same rows against
 * MockWebServer and then an unused port, to fix the error message each kind of failure must
 * produce.
 */
package com.dalrotra.cryptocompare

import com.dalrotra.cryptocompare.core.Resource
import com.dalrotra.cryptocompare.repository.ApiRepo
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket

class ApiRepoTest : AppTestBase() {
    /**
     * This is a getter, so each use fetches the application that Robolectric created for the
     * running test.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * The singleton is fetched only once. The error test changes cryptocompare.apiHost after this
     * point, so the tests depend on the repo reading the host on every call.
     */
    private val repo = ApiRepo.instance
    private val app = "com.dalrotra.cryptocompare"
    private val api = "/development/common/api/"

    /**
     * Declared inner so that ok() can call the base class's requests(). The check receives the
     * parsed data and the recorded request.
     */
    private inner class Row<T>(val path: String, val call: suspend () -> Resource<T>, val check: (T, JSONObject) -> Unit) {
        suspend fun ok() {
            val r = call()
            // The failure text holds the path and the Resource message, so a failing row
            // identifies itself.
            assertTrue("$path ${r.message}", r is Resource.Success)
            // Takes the newest request on this exact path, so the check sees the call that was
            // just made.
            check(r.data!!, requests(path).last())
        }
    }

    /**
     * Lets T be inferred from the call, so each check sees the concrete response type.
     */
    private fun <T> row(path: String, call: suspend () -> Resource<T>, check: (T, JSONObject) -> Unit) = Row(path, call, check)

    /** A value the stub received: from the POST body, else from the query. */
    private fun JSONObject.v(k: String) = (optJSONObject("body") ?: getJSONObject("query")).getString(k)

    private val rows = listOf(
        row(api + "device_info", { repo.addDeviceInfoApi(ctx, app, "android", "Pixel 9", "15", "tok1") }) { d, q ->
            assertEquals("1", d.status)
            // Joins the four recorded values in key order, so a single comparison checks each
            // value and its position, for example os "android" first and push_token "tok1" last.
            assertEquals("android Pixel 9 15 tok1", listOf("os", "model_name", "os_version", "push_token").joinToString(" ") { q.v(it) })
        },
        row(api + "GetAboutUs", { repo.getAboutUsApi(ctx, app) }) { d, q ->
            assertEquals("About Crypto Tracker", d.aboutUsList[0].title); assertEquals(app, q.v("app_id"))
        },
        row(api + "SendFeedback", { repo.sendFeedbackApi(ctx, app, "a@b.c", "Ann", "Nice") }) { d, q ->
            assertEquals("1 Thank you for your feedback", d.success + " " + d.msg)
            assertEquals("$app a@b.c Ann Nice", listOf("app_id", "email", "user_name", "message").joinToString(" ") { q.v(it) })
        },
        row(api + "versionCheckAPI", { repo.checkVersionApi(ctx, app) }) { d, q ->
            assertEquals("3", d.data[0].current_version); assertEquals(app, q.v("app_id"))
        },
        row("/get_screen.php", { repo.getScreenNewsApi(ctx, "1", "1") }) { d, q ->
            assertEquals("Bitcoin holds above 43,000", d.newsList[0].headline); assertEquals("1 1", q.v("screen_ID") + " " + q.v("page"))
        },
        row("/stockSearch", { repo.getScreenerStockApi(ctx, "acme") }) { d, q -> assertEquals(1, d.size); assertEquals("acme", q.v("source")) },
        row("/stockChart", { repo.getStockChartApi(ctx, "ACME", "1d", "1mo") }) { _, q ->
            assertEquals("ACME 1d 1mo", q.v("source") + " " + q.v("interval") + " " + q.v("range"))
        },
        row("/v2/news", { repo.getStockTickerNews(ctx, "ACME") }) { _, q -> assertEquals("ACME", q.v("symbol")) },
        row("/stockChain", { repo.getStockChainDetailApi(ctx, "ACME", "2027-01-15") }) { _, q ->
            assertEquals("ACME 2027-01-15", q.v("source") + " " + q.v("dateStr"))
        },
        row("/stockChainDeta", { repo.getStockChainDataApi(ctx, "ACME") }) { _, q -> assertEquals("ACME", q.v("source")) },
        row("/stockDetail", { repo.getStockDetailApi(ctx, "ACME") }) { d, q ->
            val r = d.quoteResponse!!.result[0]
            // rmPriceFmt holds the price as formatted text. If quoteResponse or regularMarketPrice
            // is missing, the !! throws and the row fails.
            assertEquals("Acme Robotics Inc 123.45", r.shortName + " " + r.regularMarketPrice!!.rmPriceFmt); assertEquals("ACME", q.v("source"))
        },
        row("/stockscreener", { repo.getStockScreenerApi(ctx, "day_gainers") }) { _, q -> assertEquals("day_gainers", q.v("screener")) },
        row("/master", { repo.getMasterDataApi(ctx) }) { _, _ -> },
        row("/masterList", { repo.getMasterDetailsApi(ctx, "NASDAQ") }) { _, q -> assertEquals("NASDAQ", q.v("source")) },
        row("/v2/coins", { repo.coinsListingApi(ctx) }) { d, q ->
            assertEquals("Bitcoin 43000.12 6", d.coinsList[0].name + " " + d.coinsList[0].price + " " + d.coinsList.size)
            // extraKeys is not one of the caller's arguments, so the check only requires that it
            // was sent.
            assertTrue(q.v("extraKeys").isNotEmpty())
        },
    )

    @Test
    fun everyCallSendsCallerValuesToStubAndReturnsParsedBody() = runBlocking {
        // The rows run one after another against the fresh stub server started by AppTestBase.
        rows.forEach { it.ok() }
    }

    @Test
    fun errorsMapToReasonForbiddenEmptyOrExceptionMessageOrName() = runBlocking {
        // use() closes the mock server when the block ends, including when an assertion fails.
        MockWebServer().use { mock ->
            System.setProperty("cryptocompare.apiHost", mock.url("/").toString())
            // The expected messages are the reason phrase for 204, a fixed text for 403, and an
            // empty string for 500.
            for ((status, want) in listOf("204 No Content" to "No Content", "403 Forbidden" to "403 Forbidden Error", "500 Server Error" to "")) {
                for (r in rows) {
                    // Queues one response per call, so each row consumes exactly its own status.
                    mock.enqueue(MockResponse().setStatus("HTTP/1.1 $status"))
                    // If a row ever returns Success, the cast throws ClassCastException and the
                    // test fails.
                    assertEquals("${r.path} $status", want, (r.call() as Resource.Error).message)
                }
            }
            for (r in rows) {
                // A cut-off gzip body fails with an EOFException that has no message.
                mock.enqueue(MockResponse().setHeader("Content-Encoding", "gzip").setBody("x"))
                assertEquals(r.path, "java.io.EOFException", (r.call() as Resource.Error).message)
            }
        }
        // Binds port 0 to obtain a free port and closes it straight away, so nothing listens there
        // and connections are refused.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("cryptocompare.apiHost", "http://127.0.0.1:$port")
        // Every row must pass on the connection failure's message, which names the host and the
        // port.
        for (r in rows) assertEquals(r.path, "Failed to connect to /127.0.0.1:$port", (r.call() as Resource.Error).message)
    }
}
