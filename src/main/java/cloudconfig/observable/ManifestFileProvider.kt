/*
 * Serves entities for one traced config that is stored as a directory on disk. queryEntities first
 * checks the trace's detail state and returns a single placeholder entity for the listed codes.
 * Otherwise it parses the TapManifest file and gives each product the path of a sibling file whose
 * name contains the product id. onConfigChanged and setFileListener both pass the current
 * directory to the registered listener.
 */
package cloudconfig.observable

import app.wire.ConfigEntity
import app.wire.ConfigItem
import app.wire.ConfigTrace
import app.wire.QueryParams
import app.wire.StateCodes
import cloudconfig.api.EntityProvider
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ManifestFileProvider(private val configTrace: ConfigTrace) : EntityProvider<ConfigEntity> {

    private val configId: String = configTrace.configId
    private var configFile: File = File(configTrace.configPath)
    private var fileListener: ((String/* config */, File/* config.dir */) -> Unit)? = null

    /**
     * Detail states -8 and -1 add an entity carrying the trace's version, while -3 and -2 add
     * fixed versions -2 and -3. Any other state adds nothing, so the directory gets read.
     */
    private fun fillTraceEntries(entities: MutableList<ConfigEntity>) {
        when (configTrace.detailState) {
            -8 -> {
                entities.add(ConfigEntity(configId, configTrace.configVersion, emptyList(), null, false, 1))
            }
            -3 -> {
                entities.add(ConfigEntity(configId, -2, emptyList(), null, false, 1))
            }
            -2 -> {
                entities.add(ConfigEntity(configId, -3, emptyList(), null, false, 2))
            }
            -1 -> {
                entities.add(ConfigEntity(configId, configTrace.configVersion, emptyList(), null, false, 1))
            }
        }
    }

    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {
        val newFile = File(configTrace.configPath)
        // The path is read from the trace again, so a new location is picked up. Events for
        // another id, or for a path that does not exist, are ignored.
        if (configTrace.configId == configId && newFile.exists()) {
            configFile = newFile
            notifyFileListener()
        }
    }

    private fun notifyFileListener() {
        fileListener?.invoke(configId, configFile)
    }

    fun setFileListener(fileListener: (String, File) -> Unit) {
        if (this.fileListener != fileListener) {
            this.fileListener = fileListener
            // A listener set after the config has loaded or failed is notified at once, without
            // waiting for the next change.
            if (StateCodes.isLoaded(configTrace.state) || StateCodes.isFailed(configTrace.state)) {
                notifyFileListener()
            }
        }
    }

    @Throws(IOException::class)
    fun queryEntities(queryParams: QueryParams): List<ConfigEntity> {
        val entities: MutableList<ConfigEntity> = CopyOnWriteArrayList<ConfigEntity>()
        val fileMap: MutableMap<String, String> = ConcurrentHashMap<String, String>()
        val releases: MutableList<ConfigItem> = CopyOnWriteArrayList()
        fillTraceEntries(entities)
        if (entities.isNotEmpty()) {
            return entities
        }
        if (configFile.exists() && configFile.isDirectory) {
            configFile.listFiles()?.forEach {
                if (it.name == "TapManifest") {
                    val buffer = it.readBytes()
                    if (it.canRead() && buffer.isNotEmpty()) {
                        entities.add(ConfigEntity.fromBytes(buffer))
                    }
                } else {
                    fileMap[it.name] = it.absolutePath
                }
            }

            // Needs a readable, non-empty TapManifest; without one the list is empty and indexing
            // it throws. Example: product id "a1" with files "a1.zip" and "b2.zip" gets the path
            // of "a1.zip". With several matches, the first in map iteration order wins. With no
            // match, the path is null.
            entities[0].products.forEach { release ->
                val filteredFiles = fileMap.filterKeys { it.contains(release.id!!) }.values.firstOrNull()
                releases.add(release.copy(release.id, release.version, release.name, filteredFiles))
            }

            // force cached
            entities[0] = entities[0].copy(
                entities[0].configId,
                entities[0].configVersion,
                releases,
                entities[0].extras,
                true,
                0
            )
            return entities
        }
        return listOf(ConfigEntity())
    }
}
