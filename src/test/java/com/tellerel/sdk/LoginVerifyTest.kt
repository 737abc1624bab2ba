/*
 * Tests the login and identity-verification requests against a mock HTTP server. Each test queues
 * answers and drives UserRequest or the verification dialog. It then waits for the result and
 * checks the request body, the stored session, toasts and dialogs.
 */
package com.tellerel.sdk

import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import com.hyphenate.chat.EMClient
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.showVerify
import com.tellerel.sdk.http.request.UserRequest
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginVerifyTest : SdkTest() {
    /**
     * A successful login answer whose keys match AccountLogin. "player" appears only as user_name,
     * so replacing it changes just the account name.
     */
    private val player = """{"code":1,"message":"ok","data":{"token":"t42","idcard_verify":0,"uid":"42","user_name":"player"}}"""

    private fun accountLogin(): Pair<Any, String>? {
        var result: Pair<Any, String>? = null
        // Pairs the listener's value with uid as read inside the listener, which shows that the
        // session is stored before the listener runs.
        UserRequest.accountLogin(game, "player", "secret") { result = it to KyzhSpDatas.uid }
        waitFor { result != null }
        return result
    }

    @Test
    fun accountLoginStoresTheSessionBeforeTheListenerAndShowsTheAccount() {
        answer(player)
        // Success reports true, and uid already holds "42" from the answer.
        assertEquals(true to "42", accountLogin())
        assertEquals("user_name=player&password=secret", server.takeRequest().body.readUtf8())
        assertEquals("t42", KyzhSpDatas.TOKEN)
        assertEquals("player", KyzhSpDatas.ADMIN_NAME)
        assertFalse(KyzhSpDatas.IDCARD_VERIFY)
        // A login also logs the same account into the chat client.
        assertEquals("player", EMClient.getInstance().currentUser)
        val choose = latestDialog()
        assertEquals("player", choose.listView.adapter.getItem(0))
        // Picking the listed account dismisses the chooser.
        shadowOf(choose).clickOnItem(0)
        assertFalse(choose.isShowing)
    }

    @Test
    fun accountLoginFailures() {
        // Each of the three failures reports false. Code 0 toasts the server's message, 204 has no
        // body, and a dropped connection shows an error dialog titled "UnKnown".
        answer("""{"code":0,"message":"密码错误"}""")
        assertEquals(false, accountLogin()!!.first)
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        server.enqueue(MockResponse().setResponseCode(204))
        assertEquals(false, accountLogin()!!.first)
        dropConnection()
        assertEquals(false, accountLogin()!!.first)
        assertEquals("UnKnown", shadowOf(latestDialog()).title)
    }

    @Test
    fun smsLoginStoresTheSessionAndReportsOne() {
        answer(player.replace("player", "13800000000"))
        var result: Any? = null
        UserRequest.smsLogin(game, "13800000000", "123456") { result = it }
        waitFor { result != null }
        // SMS login reports 1 where account login reports true, and it toasts a success message.
        assertEquals(1, result)
        assertEquals("phone=13800000000&code=123456", server.takeRequest().body.readUtf8())
        assertEquals("13800000000", KyzhSpDatas.USERNAME)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        dropConnection()
        UserRequest.smsLogin(game, "13800000000", "123456") { result = it }
        // A dropped connection during SMS login also ends in the "UnKnown" dialog.
        waitFor { shadowOf(latestDialog()).title == "UnKnown" }
    }

    /**
     * Fills the open verification dialog's name and number, presses submit and returns that
     * dialog, so callers can watch it close.
     */
    private fun submit(name: String, number: String): AlertDialog {
        val verify = latestDialog()
        verify.view<EditText>("etName").setText(name)
        verify.view<EditText>("etNum").setText(number)
        verify.view<Button>("btSubmit").performClick()
        return verify
    }

    @Test
    fun verificationShowsOnceAndCodeOneMarksTheIdCard() {
        answer(player)
        accountLogin()
        server.takeRequest()
        game.showVerify()
        val verify = latestDialog()
        game.showVerify()
        // A second showVerify while one is open opens nothing new, so the latest dialog is still
        // the first one.
        assertSame(verify, latestDialog())
        answer("""{"code":1,"message":"认证成功","data":""}""")
        submit("张三", "110101199003071234")
        waitFor { !verify.isShowing }
        // The token comes from the earlier login, and the non-ASCII name is percent-encoded as
        // UTF-8 in the form body.
        assertEquals("token=t42&name=%E5%BC%A0%E4%B8%89&number=110101199003071234", server.takeRequest().body.readUtf8())
        // Code 1 marks the ID card as verified and toasts the server's message.
        assertTrue(KyzhSpDatas.IDCARD_VERIFY)
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun verificationRefusedOrFailed() {
        // These flags are reset because KyzhSpDatas keeps whatever earlier tests left in it.
        KyzhSpDatas.IDCARD_VERIFY = false
        KyzhSpDatas.showVerify = false
        game.showVerify()
        answer("""{"code":0,"message":"身份证号码有误","data":""}""")
        submit("张三", "123")
        waitFor { ShadowToast.getTextOfLatestToast() == "身份证号码有误" }
        // Code 0 only toasts the message, and the flag stays false.
        assertFalse(KyzhSpDatas.IDCARD_VERIFY)
        // Clearing the flag lets the next showVerify open a fresh dialog.
        KyzhSpDatas.showVerify = false
        game.showVerify()
        dropConnection()
        val verify = submit("张三", "110101199003071234")
        waitFor { latestDialog() !== verify }
        // The verification's failure title is "UnKnow", a different string from the logins'
        // "UnKnown".
        assertEquals("UnKnow", shadowOf(latestDialog()).title)
        // The error button closes the verification and clears showVerify.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !verify.isShowing }
        assertFalse(KyzhSpDatas.showVerify)
    }
}
