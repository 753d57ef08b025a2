/*
 * Keeps signal listeners keyed by phone id, with set, get, remove and clear operations.
 */
package device

interface ListenerRegistry {

    /**
     *
     * 设置phoneId对应的信号变化监听
     *
     *
     */
    fun setListener(phoneId: Int, listener: SignalStateListener)

    fun clear()

    /**
     *
     * 获取phoneId对应的信号变化监听
     *
     *
     */
    fun getListener(phoneId: Int): SignalStateListener?

    fun removeListener(phoneId: Int)

}
