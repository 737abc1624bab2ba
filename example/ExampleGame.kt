// The example: a game's part, under Robolectric. Run it with: mvn test -Dtest=ExampleGame
package example

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellerel.sdk.base.KyzhBaseUrl
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.showCustomerServiceDialog
import com.tellerel.sdk.dialog.showPayMoneyDialog
import com.tellerel.sdk.dialog.showVerify
import com.tellerel.sdk.http.request.UserRequest
import com.tellerel.sdk.utils.CPResourceUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.SdkServer

@RunWith(RobolectricTestRunner::class)
class ExampleGame {
    @Test
    fun play() {
        // SdkServer.start returns the local server's base URL, including its port, and it is
        // assigned before any SDK call below.
        KyzhBaseUrl.httpUrl = SdkServer.start()
        // setup() takes the Activity through create, start and resume, so it can host the dialogs
        // opened later.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        CPResourceUtil.init(game)

        // The callback's argument is stored here. On timeout it stays null, and the run goes on
        // regardless.
        var loggedIn: Any? = null
        UserRequest.accountLogin(game, "player1", "secret") { loggedIn = it }
        // The loop polls up to 500 times with a 10 ms sleep, so it gives up after roughly 5
        // seconds plus idling time.
        for (i in 1..500) {
            // Robolectric's paused main looper runs posted tasks only when idled, so a callback
            // posted to it would never run without this.
            shadowOf(Looper.getMainLooper()).idle()
            if (loggedIn != null) break
            Thread.sleep(10)
        }
        println("login: $loggedIn, uid ${KyzhSpDatas.uid}, account ${KyzhSpDatas.USERNAME}")
        show("choose account")
        game.showVerify()
        show("verification")
        game.showPayMoneyDialog(game)
        show("top-up")
        game.showCustomerServiceDialog(game)
        show("customer service")
    }

    private fun show(screen: String) {
        // If no dialog has been shown yet, getLatestDialog gives null and this line throws.
        val dialog = ShadowDialog.getLatestDialog()
        println("$screen: " + texts(dialog.window!!.decorView).joinToString(" | "))
    }

    /**
     * The walk is depth-first in child order. A TextView (buttons and edit fields included) with
     * empty text falls back to its hint, and it is dropped when both are empty.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
