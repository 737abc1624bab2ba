/*
 * Builds and shows a customer-service dialog that combines a WebView page with an EMClient chat to
 * KyzhSpDatas.KEFU_ID. showCustomerServiceDialog inflates the layout through getView, stores the
 * dialog in the file-level field and sizes its window by orientation. Inside getView, messages
 * typed locally, received by the listener or replayed from stored history all become a Message
 * posted to myHandlerService. Only that handler appends to the shared list and refreshes the
 * adapter. The listener is kept at top level so go_back and the next opening can unregister it.
 */
package com.tellerel.sdk.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.hyphenate.EMCallBack
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.util.EMLog
import com.tellerel.sdk.beans.Message
import com.tellerel.sdk.data.KyzhSpDatas
import com.tellerel.sdk.floatingview.update.WindowUtil
import com.tellerel.sdk.ui.adapter.ChooseImageActivity
import com.tellerel.sdk.utils.CPResourceUtil
import com.tellerel.sdk.utils.JoinAppUtils
import com.tellerel.sdk.utils.anko.AnkoInternals
import com.tellerel.sdk.utils.toast
import java.util.ArrayList
import java.util.Calendar

/**
 * Holds at most one dialog, and each showCustomerServiceDialog call overwrites it. go_back and
 * customerServiceDialog() dismiss whichever one is stored.
 */
private var customerServiceDialog: AlertDialog? = null
/**
 * Top-level so it can be removed on go_back and again before a new listener is registered, which
 * leaves one active listener.
 */
var msgServiceListener: EMMessageListener? = null
/**
 * Assigned only when USE_HUANXIN is 1. The send button and showMessage use it with !!, and both
 * are set up only in that branch.
 */
var myHandlerService: Handler? = null
var timersService = ArrayList<Long>()

fun customerServiceDialog(){
    customerServiceDialog?.apply {
        if (isShowing)dismiss()
    }
}

private fun getView(context: Context,activity: Activity):View{
    val view = View.inflate(context, CPResourceUtil.getLayoutId("kyzh_customer_service_dialog"), null)
    val hxlist:ListView = view.findViewById(CPResourceUtil.getId("hx_list"))
    val sendBtn:ImageView = view.findViewById(CPResourceUtil.getId("send_btn"))
    val sendMessage:EditText = view.findViewById(CPResourceUtil.getId("send_message"))
    val goBack:TextView = view.findViewById(CPResourceUtil.getId("go_back"))
    val sendImg: ImageView = view.findViewById(CPResourceUtil.getId("send_img"))
    val gowei: TextView = view.findViewById(CPResourceUtil.getId("gowei"))
    val goqq: TextView = view.findViewById(CPResourceUtil.getId("goqq"))
    val webView = view.findViewById<WebView>(CPResourceUtil.getId("webView"))
    gowei.setOnClickListener {
        // 设置剪切板，实现复制功能
        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("data", "service_account"))

        JoinAppUtils.getWechatApi(activity)
    }
    // All settings are applied before loadUrl, so the page loads with JavaScript and DOM storage
    // already on. goqq depends on that.
    val settings: WebSettings = webView.getSettings()
    settings.setAllowFileAccess(false) //不允许访问本地文件
    settings.setSupportZoom(true) //支持缩放
    settings.setBuiltInZoomControls(true) //启用内置的缩放控件
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE) //不加载缓存内容
    settings.domStorageEnabled = true
    settings.databaseEnabled = true  //开启 database storage API 功能
    settings.mediaPlaybackRequiresUserGesture = false //播放音频，多媒体需要用户手动？设置为false为可自动播放
//开启javascript功能
    settings.javaScriptEnabled = true
    webView.loadUrl("http://www.vendor.example/?ct=appnew&ac=kefu_url")
    goqq.setOnClickListener {
        webView.loadUrl("javascript:kefu()")
    }

    goBack.setOnClickListener {
        // Unregisters the chat listener so this dialog's list stops receiving messages, then opens
        // the home dialog and dismisses this one.
        EMClient.getInstance().chatManager().removeMessageListener(msgServiceListener)
        activity.showHomeDialog("1",activity)
        customerServiceDialog?.dismiss()
    }
    sendImg.setOnClickListener {
        // URIPATH is cleared before ChooseImageActivity starts, so no earlier path remains when
        // the chooser opens.
        KyzhSpDatas.URIPATH = ""
        AnkoInternals.internalStartActivity(activity, ChooseImageActivity::class.java, arrayOf("type" to "0"))
    }
    // Chat is wired up only when USE_HUANXIN is 1. Otherwise the input shows a hint and the send
    // button gets no listener.
    if (KyzhSpDatas.USE_HUANXIN==1){
        val adapter = MessageServiceAdapater(activity)
        hxlist.adapter = adapter
        val msgList = ArrayList<Message>()

        // Handler() binds to the Looper of the calling thread, so every list change and adapter
        // refresh runs there, whichever thread posted the message. A what of 1 is the only case
        // handled.
        myHandlerService = @SuppressLint("HandlerLeak")
        object : Handler(){
            override fun handleMessage(msg: android.os.Message){
                if(msg.what == 1){
                    val message = msg.obj as Message
                    //存储信息

                    msgList.add(message)
                    // The same growing list is passed each time, and setSelection(size - 1)
                    // scrolls to the newest entry, e.g. index 4 after the fifth message.
                    adapter.setData(msgList)
                    //在此添加接收到回调的处理事件
                    hxlist.setSelection(msgList.size-1)
                }
            }
        }
        sendBtn.setOnClickListener {
            // isNotEmpty checks the raw text, so a message of only spaces is still sent. An empty
            // field shows a toast instead.
            if (sendMessage.text.isNotEmpty()){

                val text = sendMessage.text.toString()
                val message = EMMessage.createTxtSendMessage(text,KyzhSpDatas.KEFU_ID)
                //设置消息类型
                message.chatType = EMMessage.ChatType.Chat
                //设置扩展属性
                message.setAttribute("user_icon", KyzhSpDatas.USER_ICON)
                message.setAttribute("user_vip", KyzhSpDatas.ISMEMBER)
                // An empty nickname falls back to ADMIN_NAME, the same rule used for the local
                // copy below.
                if (KyzhSpDatas.USER_NICKNAME!=""){
                    message.setAttribute("user_nickname", KyzhSpDatas.USER_NICKNAME)
                }else{
                    message.setAttribute("user_nickname", KyzhSpDatas.ADMIN_NAME)
                }
                //设置消息回调监听，可根据监听状态更新UI

                message.setMessageStatusCallback(object : EMCallBack{
                    override fun onSuccess() {

                    }

                    override fun onProgress(p0: Int, p1: String?) {
                    }

                    override fun onError(p0: Int, p1: String?) {
                    }
                })
                //发送消息
                EMClient.getInstance().chatManager().sendMessage(message)
                // The sent text is shown locally with type 0 and the current time, without waiting
                // for a listener callback, and then the field is cleared.
                val msg = if (KyzhSpDatas.USER_NICKNAME==""){
                    Message(0,sendMessage.text.toString(),KyzhSpDatas.USER_ICON, KyzhSpDatas.ADMIN_NAME,Calendar.getInstance().timeInMillis,"TXT",KyzhSpDatas.ISMEMBER)
                }else{
                    Message(0,sendMessage.text.toString(),KyzhSpDatas.USER_ICON, KyzhSpDatas.USER_NICKNAME,Calendar.getInstance().timeInMillis,"TXT",KyzhSpDatas.ISMEMBER)
                }
                sendMessage.setText("")
                val handlerMessage= android.os.Message()
                handlerMessage.what = 1
                handlerMessage.obj = msg
                myHandlerService!!.sendMessage(handlerMessage)
            }else{
                toast("不能发送空消息")
            }

        }
        // Maps any EMMessage to a Message. If the sender equals ADMIN_NAME it gets 0, the user's
        // icon and the stored user_nickname attribute. Any other sender gets 1, a fixed avatar and
        // name, and member flag "1".
        val showMessage: (EMMessage) -> Unit = {
            val message = if (it.type.toString() == "IMAGE"){
                val body =it.body as EMImageMessageBody
                EMLog.d("DDDD", "onMessageReceived id : " + body.thumbnailUrl)
                // Images take an extra thumbnail argument: the local thumbnail path for the user's
                // own image, tagged IMAGE_USER, and the remote thumbnail URL otherwise.
                if (it.from== KyzhSpDatas.ADMIN_NAME) Message(0,it.body.toString(), KyzhSpDatas.USER_ICON,it.getStringAttribute("user_nickname"),it.msgTime,"IMAGE_USER",body.thumbnailLocalPath(), KyzhSpDatas.ISMEMBER)else Message(1,it.body.toString(),"http://api.vendor.example/static/sdk/head.png","官方在线客服",it.msgTime,it.type.toString(),body.thumbnailUrl,"1")
            }else{
                // Bodies that are not text, such as voice or file, fall back to the body's
                // toString.
                val text = (it.body as? EMTextMessageBody)?.message ?: it.body.toString() // voice, file, location, video
                EMLog.d("DDDD", "onMessageReceived id : " + text)
                EMLog.d("DDDD", "onMessageReceived id : " + it.msgId)
                EMLog.d("DDDD", "onMessageReceived: " + it.type)
                EMLog.d("DDDD", "onMessageReceived: " + it.body)
                EMLog.d("DDDD", "onMessageReceived: " + it.from)
                EMLog.d("DDDD", "onMessageReceived: " + it.msgTime)
                if(it.from== KyzhSpDatas.ADMIN_NAME) Message(0,text, KyzhSpDatas.USER_ICON,it.getStringAttribute("user_nickname"),it.msgTime,it.type.toString(), KyzhSpDatas.ISMEMBER)else Message(1,text,"http://api.vendor.example/static/sdk/head.png","官方在线客服",it.msgTime,it.type.toString(),"1")
            }
            val msg= android.os.Message()
            msg.what = 1
            msg.obj = message
            myHandlerService!!.sendMessage(msg)
        }
        EMClient.getInstance().chatManager().removeMessageListener(msgServiceListener) // a screen closed without go_back
        msgServiceListener = object : EMMessageListener {
            override fun onMessageReceived(messages: List<EMMessage>) = messages.forEach(showMessage)
        }
        EMClient.getInstance().chatManager().addMessageListener(msgServiceListener)
        val conversation: EMConversation? =
            EMClient.getInstance().chatManager().getConversation(KyzhSpDatas.KEFU_ID)
        // Stored history for KEFU_ID is replayed through the same mapper when the dialog opens, so
        // earlier messages appear first. A missing or empty conversation is skipped.
        if (conversation!=null && conversation.allMsgCount!=0){
            val listTemp: List<EMMessage> = conversation.allMessages
            if (listTemp.isNotEmpty()){
                listTemp.forEach(showMessage)
            }

        }
    }else{
        sendMessage.hint = "人工客服暂时可不用，请稍后再试.."
    }
    return view
}


/**
 * Creates a fresh dialog on every call and shows it before resizing its window. In landscape it
 * sits at the right edge, 380 dp wide (converted by WindowUtil.dip2px) and full height. In
 * portrait it spans the width at the bottom and wraps its content. Both branches clear the
 * decorView padding.
 */
fun Activity.showCustomerServiceDialog(context: Activity){
    customerServiceDialog = AlertDialog.Builder(this,CPResourceUtil.getStyleId("kyzhExceptionDialog"))
        .setView(getView(this,context))
        .create()
    customerServiceDialog?.show()
    // 根据屏幕方向设置dialog大小和位置
    val orientation = resources.configuration.orientation
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
        val window = customerServiceDialog?.window
        window?.setGravity(Gravity.RIGHT)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowUtil.dip2px(context,380f)
        attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = attributes
    } else { // 竖屏
        val window = customerServiceDialog?.window
        window?.setGravity(Gravity.BOTTOM)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes
    }
    customerServiceDialog?.setOnCancelListener {

    }
}
