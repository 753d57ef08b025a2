/*
 * Copies files and converts between files, streams and strings through independent static methods
 * that share no state. Each method copies through a fixed 1024-unit buffer and closes its streams
 * on both the success and failure paths, logging close failures instead of throwing them. Caught
 * failures show up in the return value: false for the boolean methods, null or partial text for
 * the string ones. Errors the methods do not catch propagate after cleanup.
 */
package com.oplus.sos.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

public class FileUtil {

    /**
     * Copies the bytes of the file at backupPath into recoveryPath, creating or truncating the
     * destination as FileOutputStream does, and returns true only when the whole copy finished.
     */
    public static boolean backupFile(String backupPath, String recoveryPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        // Null paths return before any stream is opened.
        if (backupPath == null || recoveryPath == null) {
            return false;
        }
        try {
            in = new FileInputStream(new File(backupPath));
            // The source is opened first, so a missing source throws before the destination is
            // created or truncated, and false comes back with the destination untouched.
            out = new FileOutputStream(new File(recoveryPath));
            byte[] buf = new byte[1024];
            while (true) {
                // read returns -1 at end of file; a 2500-byte file is copied as 1024, 1024 and 452
                // bytes before the -1 ends the loop, and each count is logged.
                int num = in.read(buf);
                LogUtil.logDebugTagged("FileUtil", "[fileBackup]...num read=" + num);
                if (num <= 0) {
                    break;
                }
                out.write(buf, 0, num);
                if (num <= 0) {
                    break;
                }
            }
            out.flush();
            out.close();
            in.close();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "[fileBackup]  out.close() IOException");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "[fileBackup]  in.close() IOException");
                }
            }
            LogUtil.logDebugTagged("FileUtil", "[fileBackup]  over");
            return true;
        } catch (Exception e) {
            LogUtil.logDebugTagged("FileUtil", "[fileBackup]  Exception");
            if (out != null) {
                try {
                    out.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "[fileBackup]  out.close() IOException");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "[fileBackup]  in.close() IOException");
                }
            }
            LogUtil.logDebugTagged("FileUtil", "[fileBackup]  over");
        } catch (Throwable throwable) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "[fileBackup]  out.close() IOException");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "[fileBackup]  in.close() IOException");
                }
            }
            LogUtil.logDebugTagged("FileUtil", "[fileBackup]  over");
            throw throwable;
        }
        // Reached only from the Exception handler.
        return false;
    }

    /**
     * Reads the whole file as text and returns it, or null when the file is null, missing or
     * unreadable; a null or empty encoding uses the platform default charset.
     */
    public static String fileToString(File file, String encoding) {
        String str = null;
        if (!(file == null || !file.exists())) {
            StringWriter writer = new StringWriter();
            InputStreamReader inputStreamReader = null;
            try {
                // An unknown encoding name makes InputStreamReader throw
                // UnsupportedEncodingException, which the Exception handler turns into a null
                // result.
                if (TextUtils.isEmpty(encoding)) {
                    inputStreamReader = new InputStreamReader(new FileInputStream(file));
                } else {
                    inputStreamReader = new InputStreamReader(new FileInputStream(file), encoding);
                }
                char[] cbuf = new char[1024];
                while (true) {
                    int num = inputStreamReader.read(cbuf);
                    // Only at end of stream (-1) is str assigned, so every path that leaves the
                    // loop through an exception keeps str null.
                    if (num != -1) {
                        writer.write(cbuf, 0, num);
                    } else {
                        try {
                            inputStreamReader.close();
                            str = writer.toString();
                        } catch (IOException e) {
                            LogUtil.logErrorTagged("FileUtil", "fileConvertToString reader.close() IOException");
                            str = writer.toString();
                        }
                        try {
                            writer.close();
                        } catch (IOException e) {
                            LogUtil.logErrorTagged("FileUtil", "fileConvertToString writer.close() IOException");
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // str is never assigned here, so the method returns null rather than the partly
                // read text.
                LogUtil.logErrorTagged("FileUtil", "fileConvertToString Exception");
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException closeException) {
                        LogUtil.logErrorTagged("FileUtil", "fileConvertToString reader.close() IOException");
                    }
                }
                writer.toString();
                try {
                    writer.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "fileConvertToString writer.close() IOException");
                }
            } catch (Throwable throwable) {
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException closeException) {
                        LogUtil.logErrorTagged("FileUtil", "fileConvertToString reader.close() IOException");
                    }
                }
                writer.toString();
                try {
                    writer.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "fileConvertToString writer.close() IOException");
                }
                throw throwable;
            }
        }
        return str;
    }

    /**
     * Reads the stream line by line with the platform default charset and joins the lines with no
     * separator, so "a\nb\n" becomes "ab"; the caller's stream is closed in every non-null case.
     */
    public static String streamToString(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
        } catch (IOException e) {
            LogUtil.logErrorTagged("FileUtil", "streamConvertToString IOException");
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                LogUtil.logErrorTagged("FileUtil", "streamConvertToString  is.close() IOException");
            }
        }
        return builder.toString();
    }

    /**
     * Writes str to outPath with the platform default charset, replacing any existing content, and
     * returns true only when writing, flushing and closing completed.
     */
    public static boolean stringToFile(String str, String outPath) {
        if (str == null || outPath == null) {
            return false;
        }
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try {
            File outFile = new File(outPath);
            File parentFile = outFile.getParentFile();
            // Missing parent directories are created first; the mkdirs result is not checked, so a
            // failure shows up as the FileWriter IOException below and yields false.
            if (!(parentFile == null || parentFile.exists())) {
                parentFile.mkdirs();
            }
            // The string is copied through a 1024-char buffer; a 3000-char string is written as
            // 1024, 1024 and 952 chars.
            bufferedReader = new BufferedReader(new StringReader(str));
            bufferedWriter = new BufferedWriter(new FileWriter(outFile));
            char[] buf = new char[1024];
            while (true) {
                int index = bufferedReader.read(buf);
                if (index == -1) {
                    break;
                }
                bufferedWriter.write(buf, 0, index);
            }
            // flush and close push the data to the file before true is returned; the null-checked
            // closes below act on already closed streams and only log errors.
            bufferedWriter.flush();
            bufferedReader.close();
            bufferedWriter.close();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "stringConvertToFile  bufferedReader.close() IOException");
                }
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "stringConvertToFile  bufferedWriter.close() IOException");
                }
            }
            return true;
        } catch (IOException e) {
            LogUtil.logErrorTagged("FileUtil", "stringConvertToFile IOException");
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "stringConvertToFile  bufferedReader.close() IOException");
                }
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "stringConvertToFile  bufferedWriter.close() IOException");
                }
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged("FileUtil", "stringConvertToFile Exception");
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "stringConvertToFile  bufferedReader.close() IOException");
                }
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "stringConvertToFile  bufferedWriter.close() IOException");
                }
            }
        } catch (Throwable throwable) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "stringConvertToFile  bufferedReader.close() IOException");
                }
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException closeException) {
                    LogUtil.logErrorTagged("FileUtil", "stringConvertToFile  bufferedWriter.close() IOException");
                }
            }
            throw throwable;
        }
        // Reached only after one of the two Exception handlers.
        return false;
    }
}
