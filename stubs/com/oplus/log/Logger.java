package com.oplus.log;

import android.content.Context;

import com.oplus.log.uploader.UploadManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the vendor log SDK: writes the SDK's log lines to a file in the given directory.
 * There is no log collection service here, so it never has an upload order, and an upload asked
 * for anyway fails.
 */
public final class Logger {
    private final File file;
    private UploadManager.UploaderListener uploaderListener;

    private Logger(File file) {
        this.file = file;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public ISimpleLog getSimpleLog() {
        return new ISimpleLog() {
            @Override
            public void i(String tag, String msg) {
                write("I", tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                write("W", tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                write("E", tag, msg);
            }
        };
    }

    private synchronized void write(String level, String tag, String msg) {
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(System.currentTimeMillis() + " " + level + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // the log is best effort
        }
    }

    public void checkUpload(String business, String subType, UploadManager.UploadCheckerListener listener) {
        listener.onDontNeedUpload("no upload order");
    }

    public void flush(boolean all) {
    }

    public void setUploaderListener(UploadManager.UploaderListener listener) {
        uploaderListener = listener;
    }

    public void upload(String business, String traceId, long begin, long end, boolean wifiOnly, String subType) {
        if (uploaderListener != null) {
            uploaderListener.onUploaderFailed("no log service");
        }
    }

    public static final class Builder {
        private String path;

        public Builder withHttpDelegate(Settings.IHttpDelegate delegate) {
            return this;
        }

        public Builder logFilePath(String path) {
            this.path = path;
            return this;
        }

        public Builder fileLogLevel(int level) {
            return this;
        }

        public Builder consoleLogLevel(int level) {
            return this;
        }

        public Builder fileExpireDays(int days) {
            return this;
        }

        public Builder setTracePkg(String pkg) {
            return this;
        }

        public Builder setProcessName(String name) {
            return this;
        }

        public Builder setOpenIdProvider(Settings.IOpenIdProvider provider) {
            return this;
        }

        public Logger create(Context context) {
            File dir = new File(path);
            dir.mkdirs();
            return new Logger(new File(dir, "aldator.log"));
        }
    }
}
