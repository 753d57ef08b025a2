/*
 * Upload contract implemented by TrackUploadManager; flushChecked defaults to timing mode and BIZ
 * data.
 */
package app.track.upload

import track2.TrackType
import track2.UploadMode

interface UploadFlusher {

    fun flushChecked(count: Int, uploadType: Int = UploadMode.TIMING.code, dataType: Int = TrackType.BIZ.code)

    /**
     * 刷新
     */
    fun flush(uploadType: Int, dataType: Int)

    /**
     * 刷新
     */
    fun requestFlushAll()

    fun flushAll()
}
