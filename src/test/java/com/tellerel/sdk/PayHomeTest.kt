/*
 * Tests the top-up dialog and the home dialog that it leads to. pay opens the top-up screen once
 * per test, after queuing a promotion answer with code 0. payUrl presses pay and reads the URL its
 * WebView loaded. The tests cover amounts, pay types, page alerts, link handling, back navigation
 * and the promotion picture.
 */
package com.tellerel.sdk

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.dialog.showPayMoneyDialog
import com.tellerel.sdk.utils.CPResourceUtil
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import javax.imageio.ImageIO
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PayHomeTest : SdkTest() {
    /**
     * The lazy block queues the answer and opens the dialog only when a test first touches pay,
     * which is after logIn has set uid and USERNAME.
     */
    private val pay by lazy {
        // The screen asks for the promotion when it opens, so the answer is queued first; code 0
        // shows no picture.
        answer("""{"code":0,"img":""}""")
        game.showPayMoneyDialog(game)
        latestDialog()
    }
    private val webView by lazy { pay.view<WebView>("webView") }

    @Before
    fun logIn() {
        KyzhSpDatas.uid = "42"
        KyzhSpDatas.USERNAME = "player"
    }

    private fun payUrl(): String? {
        // Presses pay every time, so the URL reflects the current amount and pay type.
        pay.view<View>("is_pay").performClick()
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun payingLoadsThePayUrlOfTheChosenAmountAndAccount() {
        assertEquals(View.GONE, webView.visibility)
        // The defaults are amount 10 and type 1, with uid and username taken from the session.
        assertTrue(payUrl()!!.matches(Regex("https://.*type=1&uid=42&money=10&username=player")))
        val answered = ArrayList<Boolean>()
        val page = shadowOf(webView).webChromeClient
        // Feeds the chrome client three alerts as if the page had raised them; each answered
        // JsResult adds its result to the list.
        listOf("支付成功", "请稍候", "order12345").forEach { page.onJsAlert(webView, "", it, JsResult { answered.add(it.result) }) }
        assertEquals(listOf(true, true), answered) // the order alert is cancelled; one left unanswered blocks the page
        // The WebView is shown once paying has started.
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun amountsAndPayTypes() {
        // radio_five pays 1000 and radio_two pays 50, and a typed amount overrides the radios.
        pay.view<RadioButton>("radio_five").performClick()
        assertTrue(payUrl()!!.contains("money=1000&"))
        pay.view<RadioButton>("radio_two").performClick()
        assertTrue(payUrl()!!.contains("money=50&"))
        pay.view<EditText>("customize_edit").setText("30")
        assertTrue(payUrl()!!.contains("money=30&"))
        // check_box_v unchecks the other box and switches the type to 2.
        pay.view<CheckBox>("check_box_v").performClick()
        assertFalse(pay.view<CheckBox>("check_box_ali").isChecked)
        val wechat = payUrl()!!
        assertTrue(wechat.contains("type=2&"))
        pay.view<EditText>("customize_edit").setText("")
        // With no amount, pay loads nothing new, since the last URL is the very same string, and a
        // toast asks for a correct amount.
        assertSame(wechat, payUrl())
        assertEquals("亲，请输入正确的金额", ShadowToast.getTextOfLatestToast())
    }

    /**
     * WebResourceRequest is an interface, so a dynamic proxy builds one whose methods all return
     * the parsed Uri.
     */
    private fun request(url: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java))
        { _, _, _ -> Uri.parse(url) } as WebResourceRequest

    @Test
    fun walletLinksOpenTheWalletAndOthersLoadWithTheReferer() {
        payUrl()
        val client = shadowOf(webView).webViewClient
        // weixin: and tel: links start an activity with the link as its data, about: and https
        // links load in the WebView itself, and every call returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"))
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(game).nextStartedActivity.dataString)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:10086")))
        assertEquals("tel:10086", shadowOf(game).nextStartedActivity.dataString)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("about:blank")))
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.example/order"))
        assertEquals("https://pay.example/order", shadowOf(webView).lastLoadedUrl)
        // Loads made through the client carry the mock server's root as their Referer.
        assertEquals(server.url("/").toString(), shadowOf(webView).lastAdditionalHttpHeaders["Referer"])
    }

    @Test
    fun backHidesTheWebViewThenLeadsHomeToTopUpAndCustomerService() {
        payUrl()
        // The first go_back only hides the WebView; the second closes top-up and opens home,
        // titled with the account.
        pay.view<View>("go_back").performClick()
        assertEquals(View.GONE, webView.visibility)
        pay.view<View>("go_back").performClick()
        assertFalse(pay.isShowing)
        val home = latestDialog()
        assertEquals("player", shadowOf(home).title)
        // Item 0 leads to top-up, which has is_pay, and item 1 leads to customer service, which
        // has hx_list.
        shadowOf(home).clickOnItem(0)
        assertNotNull(latestDialog().findViewById(CPResourceUtil.getId("is_pay")))
        game.showPayMoneyDialog(game)
        // On a fresh top-up screen the WebView is already hidden, so one go_back goes straight
        // home.
        latestDialog().view<View>("go_back").performClick()
        shadowOf(latestDialog()).clickOnItem(1)
        assertNotNull(latestDialog().findViewById(CPResourceUtil.getId("hx_list")))
    }

    @Test
    fun promotionShowsItsPictureOnlyWithCodeOne() {
        pay
        // Opening the screen requests the promotion at this path.
        assertEquals("/pay/promotion", server.takeRequest().path)
        // Waits, then idles the Looper so the code 0 answer is handled; no new dialog should have
        // appeared.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(pay, latestDialog())
        // Encodes a real 2 × 2 PNG, since BitmapFactory must decode it before pay_img gets a
        // drawable.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        answer("""{"code":1,"img":"${server.url("/promotion.png")}"}""")
        // The promotion answer is served first and the picture bytes second, when loadImage
        // fetches img.
        server.enqueue(MockResponse().setBody(Buffer().write(png.toByteArray())))
        game.showPayMoneyDialog(game)
        waitFor { latestDialog().findViewById<ImageView>(CPResourceUtil.getId("pay_img"))?.drawable != null }
    }
}
