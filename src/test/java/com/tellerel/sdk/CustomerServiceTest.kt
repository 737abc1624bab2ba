/*
 * Tests the customer-service screen against the chat library's EMClient. Before each test, logIn
 * sets the account, turns chat on, picks a new service id and logs the player into the chat
 * client. open shows the screen and returns it. rows idles the main Looper and then reads the
 * Message rows from the chat ListView. reply sends a message that appears to come from the service
 * to the player.
 */
package com.tellerel.sdk

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.tellerel.sdk.beans.Message
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.customerServiceDialog
import com.tellerel.sdk.dialog.showCustomerServiceDialog
import com.tellerel.sdk.ui.adapter.ChooseImageActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CustomerServiceTest : SdkTest() {
    /**
     * Because this is a getter, each use fetches the chat manager from EMClient again.
     */
    private val chat get() = EMClient.getInstance().chatManager()

    @Before
    fun logIn() {
        KyzhSpDatas.USERNAME = "player"
        KyzhSpDatas.USE_HUANXIN = 1
        KyzhSpDatas.KEFU_ID = "kefu${System.nanoTime()}" // a conversation of its own for each test
        EMClient.getInstance().login("player", "t")
    }

    /**
     * The return value of showCustomerServiceDialog is ignored, and the latest dialog, the screen
     * just opened, is returned instead.
     */
    private fun open() = game.showCustomerServiceDialog(game).let { latestDialog() }

    private fun rows(): List<Message> {
        // Idling first lets the main-thread posts that add rows run before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle()
        val adapter = latestDialog().view<ListView>("hx_list").adapter
        return (0 until adapter.count).map { adapter.getItem(it) as Message }
    }

    private fun reply(text: String) =
        chat.sendMessage(EMMessage.createTxtSendMessage(text, "player").apply { from = KyzhSpDatas.KEFU_ID })

    @Test
    fun buttonsOfTheScreen() {
        val screen = open()
        val page = screen.view<WebView>("webView")
        assertEquals("http://www.vendor.example/?ct=appnew&ac=kefu_url", shadowOf(page).lastLoadedUrl)
        // gowei copies the service account to the clipboard and then launches the other app by its
        // package.
        screen.view<View>("gowei").performClick()
        val clipboard = game.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("service_account", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("com.tencent.mm", shadowOf(game).nextStartedActivity.component!!.packageName)
        screen.view<View>("goqq").performClick()
        // goqq calls a script function in the page already loaded instead of loading a new
        // address.
        assertEquals("javascript:kefu()", shadowOf(page).lastLoadedUrl)
        // send_img starts ChooseImageActivity with type "0", the value that makes it send the
        // picture on.
        screen.view<View>("send_img").performClick()
        val choose = shadowOf(game).nextStartedActivity
        assertEquals(ChooseImageActivity::class.java.name, choose.component!!.className)
        assertEquals("0", choose.getStringExtra("type"))
    }

    @Test
    fun chatSendsRepliesShowAndHistoryTellsThemApart() {
        val closed = open()
        // Called with no arguments, customerServiceDialog closes the open screen.
        customerServiceDialog()
        assertFalse(closed.isShowing)
        val screen = open()
        screen.view<View>("send_btn").performClick()
        // An empty input sends nothing and only shows a toast.
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast())
        screen.view<EditText>("send_message").setText("你好")
        screen.view<View>("send_btn").performClick()
        reply("您好，请问有什么可以帮您")
        // The sent line shows as type 0 and the reply as type 1, in that order.
        assertEquals(listOf(0 to "你好", 1 to "您好，请问有什么可以帮您"), rows().map { it.type to it.content })
        val texts = chat.getConversation(KyzhSpDatas.KEFU_ID)!!.allMessages.map { it.to to it.from }
        // In the stored conversation the player's line goes to KEFU_ID and the reply comes from
        // it.
        assertEquals(listOf(KyzhSpDatas.KEFU_ID to "player", "player" to KyzhSpDatas.KEFU_ID), texts)
        val row = screen.view<ListView>("hx_list").adapter.getView(1, null, null) as ViewGroup
        // A service row's first child shows a fixed service name rather than the sender id.
        assertEquals("官方在线客服", (row.getChildAt(0) as TextView).text)

        val list = screen.view<ListView>("hx_list")
        // go_back closes the chat and opens the home dialog titled with the account.
        screen.view<View>("go_back").performClick()
        assertEquals("player", shadowOf(latestDialog()).title)
        reply("还在吗")
        shadowOf(Looper.getMainLooper()).idle()
        // A reply that arrives while the screen is closed does not reach the old list, which keeps
        // its 2 rows.
        assertEquals(2, list.adapter.count)
        chat.sendMessage(EMMessage.createVoiceSendMessage("voice.amr", 3, "player").apply { from = KyzhSpDatas.KEFU_ID })
        open()
        // Reopening reads the stored history. The reply missed while the screen was closed and the
        // voice message now appear, with type taken from the sender and msgType from the message's
        // kind.
        assertEquals(listOf(0 to "TXT", 1 to "TXT", 1 to "TXT", 1 to "VOICE"), rows().map { it.type to it.msgType })
    }

    @Test
    fun chatOffShowsTheHint() {
        KyzhSpDatas.USE_HUANXIN = 0
        assertEquals("人工客服暂时可不用，请稍后再试..", open().view<EditText>("send_message").hint)
    }

    @Test
    fun aPickedPictureIsSentAndShown() {
        open()
        // The bytes need not form a real image, because this test checks copying and sending, not
        // decoding.
        val picture = File.createTempFile("picked", ".png").apply { writeText("png") }
        val start = Intent(game, ChooseImageActivity::class.java).putExtra("type", "0")
        val chooser = Robolectric.buildActivity(ChooseImageActivity::class.java, start).setup().get()
        val pick = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Robolectric runs no picker, so the test delivers the file URI as the picker's result.
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertTrue(chooser.isFinishing)
        // URIPATH points at the cached copy, which holds the same bytes as the picked file.
        assertEquals("png", File(KyzhSpDatas.URIPATH).readText())
        assertEquals(EMMessage.Type.IMAGE, chat.getConversation(KyzhSpDatas.KEFU_ID)!!.allMessages.last().type)
        // The last row is the local IMAGE_USER row, and its img is the cached copy's path.
        assertEquals("IMAGE_USER" to KyzhSpDatas.URIPATH, rows().last().let { it.msgType to it.img })
    }
}
