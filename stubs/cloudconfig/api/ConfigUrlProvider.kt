package cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

/**
 * Stand-in for the cloud-config SDK's source of the config server's URL: it is attached to a
 * control and then asked for the URL.
 */
interface ConfigUrlProvider {
    fun attach(cloudConfig: CloudConfigCtrl)

    fun url(): String
}
