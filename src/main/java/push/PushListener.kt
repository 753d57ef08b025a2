/*
 * Receives PushAgent registration results; parseMessage returning true keeps the message from
 * later listeners.
 */
package push

interface PushListener {
    fun onRegisterSuccess(registrationId: String?)

    fun onRegisterFailed(code: Int, message: String?)

    fun parseMessage(dataMessage: SptDataMessage): Boolean
}
