/*
 * Compresses and decompresses byte arrays with gzip in memory using okio. Small extensions adapt
 * streams and files to okio Source and Sink and add gzip and buffering layers on top. gzip and
 * gunzip chain these adapters in the order stream, okio adapter, gzip layer, buffer.
 */
package app.wire

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString
import okio.GzipSink
import okio.GzipSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

fun ByteArray.gzip(): ByteArray {
    val byteArrayOutputStream = ByteArrayOutputStream(size)
    // The sink must be closed before toByteArray, because closing flushes the buffer and makes
    // GzipSink write the gzip trailer; reading earlier yields a truncated stream.
    return byteArrayOutputStream.use {
        it.outputStreamSink().toGzipSink().toBufferedSink().use { sink ->
            sink.write(this)
        }
        byteArrayOutputStream.toByteArray()
    }
}

fun Sink.toGzipSink(): GzipSink {
    return GzipSink(this)
}

fun Sink.toBufferedSink(): BufferedSink {
    return this.buffer()
}

fun Source.toGzipSource(): GzipSource {
    return GzipSource(this)
}

fun Source.toBufferedSource(): BufferedSource {
    return this.buffer()
}

fun InputStream.inputStreamSource(): Source {
    return this.source()
}

fun OutputStream.outputStreamSink(): Sink {
    return this.sink()
}

fun File.fileSource(): Source {
    return this.source()
}

fun File.fileSink(): Sink {
    return this.sink()
}

fun ByteString.size(): Int {
    return size
}

/**
 * Input that is not a complete gzip stream, including an empty array, makes the read fail with an
 * IOException.
 */
fun ByteArray.gunzip(): ByteArray {
    val gzipSource = ByteArrayInputStream(this).inputStreamSource()
        .toGzipSource()
        .toBufferedSource()
    return gzipSource.use { it.readByteArray() }
}
