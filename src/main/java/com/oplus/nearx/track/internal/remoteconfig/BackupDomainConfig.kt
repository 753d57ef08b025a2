package com.oplus.nearx.track.internal.remoteconfig

/**
 * The upload hosts used when the cloud config gives none. This build has none of its own: uploads
 * go to the domains of the cloud config (GlobalDomainControl).
 */
object BackupDomainConfig {
    fun bizBackupDomain(): String = ""

    fun techBackupDomain(): String = ""

    val backUploadHost: String = ""
}
