/*
 * Supplies the fixed URL given to its constructor; attaching it does nothing.
 */
package cloudconfig.observable

import cloudconfig.api.ConfigUrlProvider
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

class StaticConfigUrlProvider(private val configUrl: String) : ConfigUrlProvider {
    override fun attach(cloudConfig: CloudConfigCtrl) {}

    override fun url(): String = configUrl
}
