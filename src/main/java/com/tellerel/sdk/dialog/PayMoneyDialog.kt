/*
 * Builds and shows a recharge dialog where the user picks an amount, either from six preset radio
 * buttons split across two groups or from a free-text field, picks one of two payment types
 * through a pair of check boxes, and then opens a payment page inside an embedded WebView.
 * showPayMoneyDialog creates the dialog around the view that getView inflates and sizes its window
 * for the current orientation. Inside getView, local variables captured by the listeners
 * (payNumber, payType) carry the current choice until the pay button turns them into the page URL.
 * The WebView clients hand app-scheme links to external apps and read the page's JavaScript
 * alerts. The top-level payMoneyDialog reference is shared by the back button and peyMoneyDialog
 * so either can dismiss the current dialog.
 */
package com.tellerel.sdk.dialog

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import com.tellerel.sdk.base.KyzhBaseUrl
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.floatingview.update.WindowUtil
import com.tellerel.sdk.http.request.UserRequest
import com.tellerel.sdk.utils.CPResourceUtil
import com.tellerel.sdk.utils.loadImage
import com.tellerel.sdk.utils.toast

/**
 * Holds the one dialog that is currently shown; showPayMoneyDialog overwrites it on every call,
 * and the back button and peyMoneyDialog dismiss whatever it points to.
 */
private var payMoneyDialog: AlertDialog?=null


/**
 * Inflates the dialog layout and wires every control; context supplies resources and starts
 * external intents, and activity hosts the promotion dialog and the home dialog.
 */
private fun getView(context:Context,activity:Activity):View{
    val view=View.inflate(context,CPResourceUtil.getLayoutId("kyzh_pay_money_dialog"),null)
    val webView=view.findViewById<WebView>(CPResourceUtil.getId("webView"))
    val group_one=view.findViewById<RadioGroup>(CPResourceUtil.getId("group_one"))
    val group_two=view.findViewById<RadioGroup>(CPResourceUtil.getId("group_two"))
    val radio_one=view.findViewById<RadioButton>(CPResourceUtil.getId("radio_one"))
    val radio_two=view.findViewById<RadioButton>(CPResourceUtil.getId("radio_two"))
    val radio_three=view.findViewById<RadioButton>(CPResourceUtil.getId("radio_three"))
    val radio_four=view.findViewById<RadioButton>(CPResourceUtil.getId("radio_four"))
    val radio_five=view.findViewById<RadioButton>(CPResourceUtil.getId("radio_five"))
    val radio_six=view.findViewById<RadioButton>(CPResourceUtil.getId("radio_six"))
    val customize_edit=view.findViewById<EditText>(CPResourceUtil.getId("customize_edit"))
    val is_pay=view.findViewById<Button>(CPResourceUtil.getId("is_pay"))
    val check_box_ali=view.findViewById<CheckBox>(CPResourceUtil.getId("check_box_ali"))
    val check_box_v=view.findViewById<CheckBox>(CPResourceUtil.getId("check_box_v"))
    val aliTxt=view.findViewById<TextView>(CPResourceUtil.getId("ali_txt"))
    val vTxt=view.findViewById<TextView>(CPResourceUtil.getId("v_txt"))
    val go_back=view.findViewById<TextView>(CPResourceUtil.getId("go_back"))
    val scr_view=view.findViewById<ScrollView>(CPResourceUtil.getId("scr_view"))


    // Asks for promotion data; only when the callback's code is 1 does it show a separate dialog
    // with the callback's img, and closing it relies on alertDialog being assigned by
    // builder.show() before the close icon can be tapped.
    UserRequest.payCash {
        if (code==1){
            var alertDialog: AlertDialog? = null
            val builder = AlertDialog.Builder(activity, CPResourceUtil.getStyleId("kyzhLoadingDialog"))
            val promotionView = LayoutInflater.from(activity).inflate(CPResourceUtil.getLayoutId("kyzh_pay_chongzhitehui"), null)
            val payImg = promotionView.findViewById<ImageView>(CPResourceUtil.getId("pay_img"))
            val closeImg = promotionView.findViewById<ImageView>(CPResourceUtil.getId("close_img"))
            closeImg.setOnClickListener { alertDialog?.dismiss() }
            loadImage(payImg,activity,img)
            builder.setView(promotionView)
            alertDialog = builder.show()
        }
    }


    // This runs before the check box listeners are attached, so it sets the default type without
    // firing them; together with the next two lines it makes the starting state amount 10, type 1.
    check_box_ali.isChecked=true
    var payNumber="10"
    var payType="1"
//返回
    go_back.setOnClickListener(object :View.OnClickListener{
        override fun onClick(v: View?) {
            // The back control works in two steps: while the payment page is visible it only hides
            // the WebView and returns to the form, and when the form is already showing it opens
            // the home dialog and dismisses this one.
            if (webView.visibility==View.GONE){
                activity.showHomeDialog("1",activity)
                payMoneyDialog?.dismiss()
            }else{
                webView.visibility=View.GONE
            }

        }

    })
//选择金额

    group_one.setOnCheckedChangeListener(GroupOneListener(radio_one,group_two,customize_edit  ,numberLis = object :NumberLis{
        override fun setNumber(string: String) {
            payNumber=string
        }
    },radio_two,radio_three))

    // Each preset in the second group clears the first group and the custom field, so only one
    // source of the amount stays active; clearCheck on this group calls back with -1, which
    // matches no branch and changes nothing.
    group_two.setOnCheckedChangeListener(object:RadioGroup.OnCheckedChangeListener{
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            if (checkedId==CPResourceUtil.getId("radio_four")){
                if (radio_four.isChecked){
                    group_one.clearCheck()

                    // The field is cleared before payNumber is set because clearing fires
                    // afterTextChanged, which writes an empty amount; setting 500 afterwards makes
                    // the preset win.
                    customize_edit.text.clear()

                    payNumber="500"
                    return
                }
            }
            else if(checkedId==CPResourceUtil.getId("radio_five")){
                if (radio_five.isChecked){
                    group_one.clearCheck()

                    customize_edit.text.clear()
                    payNumber="1000"
                    return
                }
            }else if(checkedId==CPResourceUtil.getId("radio_six")){
                if (radio_six.isChecked){
                    group_one.clearCheck()
                    customize_edit.text.clear()
                    payNumber="2000"
                    return
                }
            }

        }

    })

    // Gaining focus clears both groups so the typed value becomes the amount; on either focus
    // change the field's text is copied into payNumber.
    customize_edit.onFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus){
                group_one.clearCheck()
                group_two.clearCheck()
            }
            payNumber=customize_edit.text.toString()
        }
    }



    customize_edit.addTextChangedListener(object :TextWatcher{
        override fun afterTextChanged(s: Editable) {
            // Every edit to the field, including the clear done by a preset, passes its text to
            // payNumber; for example typing 88 leaves payNumber as "88".
            payNumber=s.toString()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Clearing the field reports after as 0, so a preset that clears it keeps its own
            // radio selection, while any inserted character clears both groups.
            if (after > 0) { // typing, not the clearing by a chosen amount
                group_one.clearCheck()
                group_two.clearCheck()
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    })


//选择支付类型

    check_box_ali.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
        // The two check boxes mirror each other: unchecking the first sets type 2 and checks the
        // second, whose listener sets type 2 again and unchecks the first, which is already
        // unchecked, so no further callback runs and the loop ends.
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                payType = "1"
                aliTxt.setTextColor(context.resources.getColor(CPResourceUtil.getColorId("radioBlue")))
                vTxt.setTextColor(context.resources.getColor(CPResourceUtil.getColorId("white")))
                check_box_v.isChecked=false
            } else {
                payType = "2"
                vTxt.setTextColor(context.resources.getColor(CPResourceUtil.getColorId("radioBlue")))
                aliTxt.setTextColor(context.resources.getColor(CPResourceUtil.getColorId("white")))
                check_box_v.isChecked=true
            }
        }

    })



    var payState=false
    var outOrder=""
    check_box_v.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (isChecked){
                payType="2"
                vTxt.setTextColor(context.resources.getColor(CPResourceUtil.getColorId("radioBlue")))
                aliTxt.setTextColor(context.resources.getColor(CPResourceUtil.getColorId("white")))
                check_box_ali.isChecked=false
            }else{
                payType="1"
                aliTxt.setTextColor(context.resources.getColor(CPResourceUtil.getColorId("radioBlue")))
                vTxt.setTextColor(context.resources.getColor(CPResourceUtil.getColorId("white")))
                check_box_ali.isChecked= true
            }
        }
    })


    //提交内容


    is_pay.setOnClickListener(object :View.OnClickListener{
        override fun onClick(v: View?) {
            // An empty amount, for example after focusing the field and typing nothing, stops here
            // with a toast, so no page is loaded.
            if (payNumber.isEmpty()){
                "亲，请输入正确的金额".toast()
                return
            }

            val sign = payType+payNumber+KyzhSpDatas.uid
            // The page URL carries the type, the stored uid, the amount and the stored user name
            // as plain concatenated query values.
            var url = "https://www.shop.example/api/app/v3/?ct=coin&ac=go&type=" + payType +
                    "&uid=" + KyzhSpDatas.uid + "&money=" + payNumber +
                    "&username=" + KyzhSpDatas.ADMIN_NAME

            // Showing the WebView covers the form; the back control relies on this visibility to
            // decide whether to hide the page or leave the dialog.
            webView.visibility = View.VISIBLE
            val settings: WebSettings = webView.settings
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            settings.builtInZoomControls = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.javaScriptCanOpenWindowsAutomatically = true
            webView.loadUrl(url)

            webView.setWebChromeClient(object : WebChromeClient() {
                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    // Alerts from the page are read as messages: the fixed success text sets
                    // payState, and any text containing "order" keeps everything after its first
                    // five characters, so "order12345" gives "12345"; returning true means the
                    // WebView shows no alert box of its own.
                    if (message == "支付成功") {
                        payState = true
                        result?.confirm()
                    } else if (message != null && message.contains("order")) {
                        outOrder = message.substring(5)
                        result?.cancel()
                    } else result?.confirm()
                    return true
                }
            })

            // 设置不用系统浏览器打开,直接显示在当前Webview
            webView.setWebViewClient(object : WebViewClient() {
                // On any certificate error this enables mixed content on newer API levels and then
                // cancels the request, so that load does not go on.
                override fun onReceivedSslError(
                    view: WebView,
                    handler: SslErrorHandler,
                    error: SslError
                ) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        settings.mixedContentMode =
                            WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    }
                    handler.cancel()
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    // The request's URL replaces the captured url variable, so later code in this
                    // listener sees the link being opened.
                    url = request.url.toString()
                    /**
                     * 拦截微信支付请求，跳转微信支付APP
                     */
                    try {
                        // App-scheme links are handed to whatever app handles them; if starting it
                        // throws, for example when no app is installed, false lets the WebView
                        // handle the link itself.
                        if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("alipay://") //支付宝
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:") //电话
                        ) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            context.startActivity(intent)
                            return true
                        }
                    } catch (e: Exception) {
                        return false
                    }
                    /**
                     * 加载的 url 可以进行一些处理
                     */
                    val extraHeaders = HashMap<String, String>()
                    val splitUrl = url.split("/")
                    val referer = splitUrl[0] + "//" + splitUrl.getOrElse(2) { "" } + "/"
                    // Every in-page navigation is reloaded inside this WebView with the Referer
                    // header set to KyzhBaseUrl.httpUrl, and returning true stops the default
                    // load.
                    extraHeaders["Referer"] = KyzhBaseUrl.httpUrl
                    view.loadUrl(url, extraHeaders)
                    //重定向
                    return true
                }

                // This older-signature override repeats the same scheme handling and Referer
                // reload for API levels that call the string form.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    try {
                        if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("alipay://") //支付宝
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:") //电话
                        ) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            context.startActivity(intent)
                            return true
                        }
                    } catch (e: Exception) {
                        return false
                    }
                    /**
                     * 加载的 url 可以进行一些处理
                     */
                    val extraHeaders = HashMap<String, String>()
                    val splitUrl = url.split("/")
                    val referer = splitUrl[0] + "//" + splitUrl.getOrElse(2) { "" } + "/"
                    extraHeaders["Referer"] = KyzhBaseUrl.httpUrl
                    view.loadUrl(url, extraHeaders)
                    return true
                }
            })

        }

    })



    // At this point no page has been loaded, so canGoBack is false and the else branch runs;
    // because getView is called before payMoneyDialog is reassigned, that branch dismisses any
    // dialog left from an earlier call.
    if (webView.canGoBack()){
        webView.visibility= View.GONE

    }else{
        peyMoneyDialog()
    }


    return view
}

/**
 * Dismisses the shared dialog only when it exists and is showing, and does nothing otherwise.
 */
fun peyMoneyDialog(){
    if (payMoneyDialog?.isShowing == true){
        payMoneyDialog?.dismiss()
    }
}




/**
 * The receiver is passed to getView as the context and the parameter as the host activity; the
 * view is built before the new dialog is stored.
 */
fun Activity.showPayMoneyDialog(context:Activity){
    payMoneyDialog=AlertDialog.Builder(this, CPResourceUtil.getStyleId("kyzhExceptionDialog")).setView(getView(this,context)).create()
    payMoneyDialog?.show()
    val orientation = resources.configuration.orientation
    var lp: WindowManager.LayoutParams? =null
    // In landscape the window becomes a full-height panel 380 dp wide on the right; otherwise it
    // is a full-width bottom sheet as tall as its content. Both branches set gravity, padding and
    // size on the window of the dialog already shown above.
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        val window = payMoneyDialog?.window
        window?.setGravity(Gravity.RIGHT)
        window?.decorView?.setPadding(0, 0, 0, 0)
        lp = window?.attributes
        lp?.width = WindowUtil.dip2px(context,380f)
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp
    }else{
        val window = payMoneyDialog?.window
        window?.setGravity(Gravity.BOTTOM)
        window?.decorView?.setPadding(0, 0, 0, 0)
        lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }


}
