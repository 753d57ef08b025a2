/*
 * Wraps a request body so every byte written to the network sink is counted by a SpeedDetector
 * and, while up-sampling, recorded with the SystemBarHelper. Length and type pass through
 * unchanged.
 */
package app.speed

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

class UploadSpeedRequestBody(
    private val requestBody: RequestBody,
    private val speedDetector: SpeedDetector,
    private val speedManager: SystemBarHelper
) :
    RequestBody() {
    private fun wrapSink(sink: Sink): Sink {
        return object : ForwardingSink(sink) {
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                if (!speedManager.isUpSampling()) {
                    super.write(source, byteCount);
                } else {
                    speedManager.startUpSampling();
                    super.write(source, byteCount);
                    // Unlike the download side, writes are not capped, so the sample covers the
                    // whole byteCount with the current up-speed snapshot.
                    speedManager.recordUpSample(speedDetector.upSpeedSnapshot, byteCount);
                }
                if (speedDetector.isRunning()) {
                    speedDetector.addUpBytes(byteCount);
                }
            }


        }
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val bufferedSink = Okio.buffer(wrapSink(sink))
        requestBody.writeTo(bufferedSink)
        // Flush pushes bytes still held in the buffer through the counting sink before writeTo
        // returns. Without it they would be neither sent nor counted.
        bufferedSink.flush()
    }
}
