/*
 * Streams one part of a file as an OkHttp request body, reading it in chunks from a fixed start
 * offset. In head mode, switched on through setWriteForHead and setWriteLengthForHead, writeTo
 * sends only the given number of bytes from that offset. Otherwise it writes the part's bytes
 * followed by the hex MD5 of those bytes, through a CountingSink that reports each write to the
 * progress handler. Because contentLength is -1, OkHttp treats the length as unknown.
 */
package com.heytap.cloudkit.libsync.io.transfer.upload.bean;

import aldator.log.AldaTorLog;

import com.heytap.cloudkit.libcommon.netrequest.bean.ICloudRequestBody;
import com.heytap.cloudkit.libcommon.netrequest.bean.ProgressHandler;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.file.CloudFileIOUtil;
import com.heytap.cloudkit.libsync.io.slicerule.CloudSliceRuleController;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.HexUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.http2.ConnectionShutdownException;

import okio.BufferedSink;
import okio.Buffer;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import appcontext.ContextProvider;

public class CloudTransferRequestBody extends RequestBody implements ICloudRequestBody {

    private static final String TAG = "CloudTransferRequestBody";
    private final CalraDexFile calraDexFile;
    private final int fileTransferChunkSize;
    private final ProgressHandler mProgress;
    private final long fileOffsetStart;
    /**
     * Head mode is used only when this flag is set and writeHeadLength is above zero.
     */
    private boolean isWriteForHead = false;
    private int writeHeadLength = 0;

    /**
     * Filled from contentLength on the first counted write. Since that returns -1, the field then
     * holds -1, and progress callbacks receive -1 as the total.
     */
    public long mTotalBytesCount = 0;

    public CloudTransferRequestBody(CalraDexFile calraDexFile, long fileOffsetStart, int fileTransferChunkSize,
            ProgressHandler progress) {
        this.calraDexFile = calraDexFile;
        this.fileOffsetStart = fileOffsetStart;
        this.fileTransferChunkSize = fileTransferChunkSize;
        this.mProgress = progress;
    }

    /**
     * The buffer length sets how many bytes are read from fileOffsetStart. No MD5 or progress is
     * produced on this path.
     */
    private void writeChunkToHead(BufferedSink sink, int headLength) throws IOException {
        byte[] readSliceBuffer = new byte[headLength];
        try {
            CloudFileIOUtil.readSlice(ContextProvider.getContext(), calraDexFile, fileOffsetStart,
                    readSliceBuffer);
            sink.write(readSliceBuffer);
        } catch (IOException e) {
            CalraDexLogger.e(TAG, "writeChunkToHead " + e + " " + e.getMessage());
            throw e;
        }
    }

    private void writeSliceChunkTo(BufferedSink sink) throws IOException {
        //切分块
        int chunkSize = CloudFileIOUtil.getUploadTransferSize();
        // The part of fileTransferChunkSize bytes is split into reads of the upload transfer size,
        // so memory use is bounded by one chunk rather than the whole part.
        int sliceCount = CloudSliceRuleController.getSliceCount(fileTransferChunkSize, chunkSize);
        long sliceStartOffset = fileOffsetStart;
        try {
            byte[] readSliceBuffer = new byte[chunkSize];
            MessageDigest digest = MessageDigest.getInstance("MD5");

            // The counter is 1-based, so isLast is true only on the final iteration.
            for (int i = 1; i <= sliceCount; i++) {
                boolean isLast = i == sliceCount;
                // 获取本次需要的size
                long newChunkSize = CloudSliceRuleController.getChunkSize(isLast, chunkSize, sliceCount, fileTransferChunkSize);
                // A new buffer is allocated only when getChunkSize returns a size other than the
                // standard one, so a short final chunk is read and sent without stale trailing
                // bytes.
                if (newChunkSize != chunkSize) {
                    //如果末尾非整chunkSize
                    readSliceBuffer = new byte[(int) newChunkSize];
                }
                // 从文件读取到内存
                CloudFileIOUtil.readSlice(ContextProvider.getContext(), calraDexFile, sliceStartOffset, readSliceBuffer);
                // offset + 本次读取长度 作为下一个分片的offset
                sink.write(readSliceBuffer);
                // The offset advances by the bytes just read so that the next read continues where
                // this one ended.
                sliceStartOffset += readSliceBuffer.length;
                // 当前块MD5摘要
                digest.update(readSliceBuffer, 0, readSliceBuffer.length);
            }
            // The digest covers every chunk of this part, in order, and is appended to the body as
            // hex text after the data.
            byte[] md5Bytes = digest.digest();
            String md5 = HexUtil.toHex(md5Bytes);
            CalraDexLogger.i(TAG, "writeSliceChunkTo md5:" + md5 + ",chunkSize:" + chunkSize);
            sink.write(md5.getBytes());
        } catch (NoSuchAlgorithmException e) {
            CalraDexLogger.e(TAG, "writeSliceTo " + e + " " + e.getMessage());
            // Reported as ConnectionShutdownException, an IOException subtype, so the caller of
            // writeTo sees a missing MD5 algorithm as an I/O failure.
            throw new ConnectionShutdownException();
        }
    }

    @Override
    public long contentLength() throws IOException {
        // -1 tells OkHttp that the body length is unknown.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("text/plain");
    }

    @Override
    public void setWriteForHead(boolean writeHead) {
        this.isWriteForHead = writeHead;
    }

    @Override
    public void setWriteLengthForHead(int writeLengthForHead) {
        this.writeHeadLength = writeLengthForHead;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Head mode writes straight to the given sink, bypassing CountingSink and the MD5 suffix.
        if (isWriteForHead && writeHeadLength > 0) {
            writeChunkToHead(sink, writeHeadLength);
            sink.flush();
            return;
        }
        // The wrapping buffer holds written bytes until it is flushed. The flush below pushes them
        // through CountingSink into the real sink before writeTo returns.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        //切分块
        writeSliceChunkTo(bufferedSink);
        bufferedSink.flush();
    }

    protected final class CountingSink extends ForwardingSink {

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Checked on each write, so contentLength is only queried while the total is still
            // zero.
            if (mTotalBytesCount == 0) {
                //获取一遍请求体大小
                mTotalBytesCount = contentLength();
            }
            //回调进度
            if (mProgress != null && mTotalBytesCount != 0) {
                // byteCount is the size of this write only, not a running total, so the handler
                // must add the values up itself.
                mProgress.onProgress(byteCount, mTotalBytesCount);
            }

            if (mTotalBytesCount == 0) {
                AldaTorLog.error(TAG, "mTotalBytesCount is empty");
            }
        }

    }
}
