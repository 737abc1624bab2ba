/*
 * Base class for Robolectric tests of the SDK. Before each test it starts a MockWebServer, points
 * KyzhBaseUrl.httpUrl at it, and builds a set-up Activity for CPResourceUtil.init. Tests queue one
 * reply per expected request, then poll with waitFor. After each test, shown dialogs are dismissed
 * and the server is shut down.
 */
package com.tellerel.sdk

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import com.tellerel.sdk.base.KyzhBaseUrl
import com.tellerel.sdk.utils.CPResourceUtil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A game's Activity with the SDK set up, and the SDK's server played by a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    val server = MockWebServer()
    lateinit var game: Activity

    @Before
    fun setUpGame() {
        server.start()
        KyzhBaseUrl.httpUrl = server.url("/").toString()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        CPResourceUtil.init(game)
    }

    @After
    fun closeScreens() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() } // the SDK keeps its screens in static fields
        server.shutdown()
    }

    fun answer(json: String) = server.enqueue(MockResponse().setBody(json))

    /**
     * The socket closes before any bytes are sent, so the SDK's next request fails as a network
     * error.
     */
    fun dropConnection() = server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))

    /**
     * Each round runs the main looper's pending tasks, checks done, then sleeps 10 ms, so results
     * posted from background threads get delivered. After 500 rounds it throws an AssertionError.
     */
    fun waitFor(done: () -> Boolean) {
        for (i in 1..500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Looks the view up by resource name, and the !! turns a missing view into an immediate
     * NullPointerException.
     */
    fun <T : View> Dialog.view(name: String): T = findViewById<T>(CPResourceUtil.getId(name))!!
}
