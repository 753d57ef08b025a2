/*
 * Wraps a response body so each byte the caller reads is counted by a SpeedDetector and, while
 * down-sampling, also recorded with the SystemBarHelper. Only source() changes behaviour: it
 * routes reads through a ForwardingSource, while the content type passes straight through.
 */
package app.speed

import app.util.IdNormalizer
import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class DownloadSpeedResponseBody(
    private val responseBody: ResponseBody,
    private val speedDetector: SpeedDetector,
    private val speedManager: SystemBarHelper
) :
    ResponseBody() {
    /**
     * Built on the first source() call and then reused, so all reads share one wrapped stream and
     * each byte is counted once.
     */
    private var bufferedSource: BufferedSource? = null
    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead: Long
                if (!speedManager.isDownSampling()) {
                    bytesRead = super.read(sink, byteCount);
                } else {
                    speedManager.startDownSampling();
                    // In sampling mode a read returns at most 8 KiB, and the sample pairs those
                    // bytes with the detector's current down-speed snapshot.
                    bytesRead = super.read(sink, 8 * 1024L);
                    if (bytesRead != -1L) {
                        speedManager.recordDownSample(speedDetector.downSpeedSnapshot, bytesRead);
                    }
                }
                if (bytesRead != -1L && speedDetector.isRunning()) {
                    speedDetector.addDownBytes(bytesRead);
                }
                return bytesRead
            }
        }
    }

    override fun contentLength(): Long {
        return IdNormalizer.normalize(responseBody.contentLength())
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()))
        }
        return bufferedSource!!
    }
}
