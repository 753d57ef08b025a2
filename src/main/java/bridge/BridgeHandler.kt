package bridge

import android.content.Context
import android.os.Bundle
import capability.PublicCapability
import org.json.JSONObject

/**
 * A voice-assistant command handler of the app: it executes the commands (arg) of the method it
 * claims and replies with the assistant's "apiproxy_biz_*" fields (a result code, and the text the
 * assistant speaks and shows). As a [PublicCapability] it gets the provider's calls.
 */
interface BridgeHandler : PublicCapability {
    fun execute(method: String, arg: String?, extraData: Bundle?): Bundle?

    override fun handle(method: String, arg: String?, extras: Bundle?): Bundle? = execute(method, arg, extras)

    /**
     * Puts the tip as the spoken and shown text, with code 0 when the user has agreed to the SOS
     * statement and 50 (the statement must be agreed first) otherwise.
     */
    fun fillResult(tipRes: Int, result: Bundle, context: Context, agree: Boolean) {
        val tip = context.getString(tipRes)
        result.putString("apiproxy_biz_tts", tip)
        result.putString("apiproxy_biz_text", tip)
        result.putInt("apiproxy_biz_code", if (agree) 0 else 50)
    }

    /** The page the assistant's card opens: the app's package, the activity and an optional action. */
    fun buildJumpData(className: String, action: String?): String = JSONObject().apply {
        put("packageName", "com.oplus.sos")
        put("className", className)
        action?.let { put("action", it) }
    }.toString()
}
