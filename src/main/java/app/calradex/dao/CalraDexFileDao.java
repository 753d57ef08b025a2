/*
 * Declares the storage operations on CalraDexFile records: adding, removing, finding and counting
 * records, and rewriting chosen fields of one record. A CalraDexFile argument names the record
 * that an insert, delete, lookup or update works on, while other lookups and deletes go by path,
 * owner, directory or time.
 */
package app.calradex.dao;

import com.heytap.aldator.libcommon.bean.io.CalraDexStatus;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.List;

/**
 * Most update methods take the new values first and the CalraDexFile that selects the row last.
 */
public interface CalraDexFileDao {

    long insertFile(CalraDexFile file);

    int deleteFile(CalraDexFile file);

    int deleteAllFiles();

    int deleteByPaths(List<String> paths);

    int deleteByPath(String path);

    List<CalraDexFile> getFilesByPath(String path);

    List<CalraDexFile> getFilesByPathAndOwner(String path, String owner);

    CalraDexFile findFile(CalraDexFile file);

    int countAll();

    List<CalraDexFile> getFilesByOwner(String owner);

    List<CalraDexFile> getAllFiles();

    /**
     * updateState and updateStatus both set status, progress, retry and an updated time;
     * updateState also writes an error text, a priority and both ids, and updateStatus a path
     * instead.
     */
    int updateState(CalraDexStatus status, int progress, int retry, String error, long updated, int priority, String uploadTaskId, String uploadRequestId, CalraDexFile file);

    int updateTime(long updated, CalraDexFile file);

    int updateUploadId(String uploadTaskId, CalraDexFile file);

    int updateDownloadId(String uploadRequestId, CalraDexFile file);

    int updateString(String value, CalraDexFile file);

    int updateStatus(CalraDexStatus status, int progress, int retry, String path, long updated, CalraDexFile file);

    int updateMetadata(String name, String requestTime, String hash, String rawUploadId, String createTime, CalraDexFile file);

    int updateSource(String path, String owner, CalraDexFile file);

    int updateTarget(String path, String owner, CalraDexFile file);

    /**
     * Takes one long, the same type as the updated times that the update methods write.
     */
    List<CalraDexFile> getFilesSince(long since);

    List<CalraDexFile> getFilesByDirectory(String dir, String owner);

    /**
     * Unlike the other update methods, this one takes only a path and an owner and no file.
     */
    int updateByPath(String path, String owner);

    int renameFile(String path, long timestamp, CalraDexFile file);

}
