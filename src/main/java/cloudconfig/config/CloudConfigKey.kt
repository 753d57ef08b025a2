/*
 * Plain immutable key of app id, product id and config code, exposed only through getters.
 */
package cloudconfig.config

class CloudConfigKey(private val appId: Long, private val productId: String, private val configCode: String) {

    fun getAppId(): Long = appId

    fun getConfigCode(): String = configCode

    fun getProductId(): String = productId

}
