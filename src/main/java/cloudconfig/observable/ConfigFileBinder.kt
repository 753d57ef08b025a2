/*
 * Connects entity providers to per-config file events. bindProvider gives a LocationReportData or
 * ManifestFileProvider a listener. Each time the provider reports a file, that listener records it
 * in files and emits it to the Observable kept in listeners under the same config id.
 */
package cloudconfig.observable

import callback.Observable
import cloudconfig.api.EntityProvider
import cloudconfig.api.ProviderBinder
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import logging.Logger2

class ConfigFileBinder(
    private val cloudconfig: CloudConfigCtrl,
    private val logger: Logger2
) : ProviderBinder {

    /**
     * Last file reported per config id. File equality compares paths, so reporting the same path
     * again counts as a repeat and emits nothing.
     */
    private val files = ConcurrentHashMap<String, File>()
    private val listeners = ConcurrentHashMap<String, Observable<File>>()

    private fun log(message: Any?, tagPrefix: String = "FileService") {
        logger.verbose(tagPrefix, message.toString())
    }

    /**
     * A provider of neither type is left unbound, and each call creates a new listener instance.
     */
    fun bindProvider(provider: EntityProvider<*>) {
        if (provider is LocationReportData) {
            provider.setConfigFileListener(ProviderFileListener())
        }
        if (provider is ManifestFileProvider) {
            provider.setFileListener(ManifestFileListener())
        }
    }

    private inner class ProviderFileListener : (String, File) -> Unit {
        override fun invoke(configId: String, file: File) {
            if (files[configId] != file) { // avoid repeated event message
                files[configId] = file
                listeners.filterKeys { it == configId }
                    .forEach { e -> e.value.emit(file) }
                log("on File configChanged: $configId -> $file ..")
            }
        }
    }

    private inner class ManifestFileListener : (String/* config */, File/* config.dir */) -> Unit {
        override fun invoke(configId: String, file: File) {
            if (files[configId] != file) { // avoid repeated event message
                files[configId] = file
                listeners.filterKeys { it == configId }
                    .forEach { e -> e.value.emit(file) }
                log("on File configChanged: $configId -> $file ..")
            }
        }
    }
}
