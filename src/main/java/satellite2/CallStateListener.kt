/*
 * Callback contract that receives a call state as a raw integer value.
 */
package satellite2

interface CallStateListener {
    fun onCallStateChanged(value: Int)
}
