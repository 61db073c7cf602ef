/*
 * Gives each Robolectric test a Python stub server that serves a temporary copy of
 * stubs/server/data, and steers the app to it through the cryptocompare.apiHost system property.
 * Subclasses launch the app, wait on conditions while advancing the main looper, and read back
 * what the stub recorded. serve() must run before any request, which @Before guarantees.
 */
package com.dalrotra.cryptocompare

import android.os.Looper
import com.dalrotra.cryptocompare.view.activity.MainActivity
import com.dalrotra.cryptocompare.view.activity.SplashScreenActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.time.Duration

/**
 * The one way the tests launch the app: a fresh stub server (stubs/server) on a free port, the
 * app's host setting pointed at it, then the launcher splash and the activity it opens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * Holds the running stub process. serve() replaces it and stopStubServer() ends it.
     */
    private var server: Process? = null
    /**
     * Set by serve() from the port the stub reports, and read by requests().
     */
    protected lateinit var baseUrl: String

    @Before
    fun startStubServer() = serve()

    @After
    fun stopStubServer() {
        server?.destroy()
        // Cleared so that a later test never inherits this test's host.
        System.clearProperty("cryptocompare.apiHost")
    }

    /** (Re)starts the stub server on a copy of its data, with [files] (name to JSON) replaced. */
    protected fun serve(vararg files: Pair<String, String>) {
        // Stops the server started by @Before when a test serves again with replaced files.
        server?.destroy()
        val data = Files.createTempDirectory("stubdata").toFile()
        // Working on a copy keeps replaced files out of the shared data directory.
        File("stubs/server/data").copyRecursively(data)
        files.forEach { (name, json) -> File(data, name).writeText(json) }
        // "--port 0" lets the stub choose a free port, which is read back from its output below.
        val process = ProcessBuilder("python3", "stubs/server/stub_server.py", "--port", "0", "--data", data.path).start()
        server = process
        // Blocks until the stub prints its first line, in the form "PORT 54321", then keeps the
        // number after the prefix.
        baseUrl = "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine().removePrefix("PORT ").trim()
        System.setProperty("cryptocompare.apiHost", baseUrl)
    }

    /** Lets app time pass (100 ms steps on the main looper) until [condition] holds. */
    protected fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // The deadline is measured in wall-clock time. The default 10000 ms allows about 1000
            // loops of at least 10 ms each, which is up to 100 s of looper time.
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            // Runs the main-thread tasks that fall due in the next 100 ms of the paused looper
            // clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Gives real time to background threads, such as network calls.
            Thread.sleep(10)
        }
    }

    /** Starts the app from its launcher and returns the MainActivity the splash opens. */
    protected fun launchMain(): MainActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The splash starts MainActivity later, so this waits until it has queued the intent.
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // nextStartedActivity also removes the intent, so later checks only see activities started
        // after this one.
        val intent = shadowOf(splash).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Requests the stub server received on [path], oldest first. */
    protected fun requests(path: String): List<JSONObject> {
        val all = JSONArray(URL("$baseUrl/__requests").readText())
        // Matches the path exactly. Query values are recorded separately under "query".
        return (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("path") == path }
    }
}
