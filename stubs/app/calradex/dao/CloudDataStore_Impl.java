package app.calradex.dao;

import android.text.TextUtils;

import com.heytap.aldator.libcommon.db.CloudDbType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** Stand-in for the sync SDK's file-transfer record store of one database, kept in memory. */
public class CloudDataStore_Impl implements CloudDataStore {
    private final CloudDbType type;
    private final List<CalraDexFile> files = new ArrayList<>();

    public CloudDataStore_Impl(CloudDbType type) {
        this.type = type;
    }

    private synchronized List<CalraDexFile> query(Predicate<CalraDexFile> match) {
        List<CalraDexFile> result = new ArrayList<>();
        for (CalraDexFile file : files) {
            if (match.test(file)) {
                result.add(file);
            }
        }
        return result;
    }

    private synchronized int delete(Predicate<CalraDexFile> match) {
        int before = files.size();
        files.removeIf(match);
        return before - files.size();
    }

    private static Predicate<CalraDexFile> in(String module, String zone) {
        return f -> Objects.equals(f.getModule(), module) && (zone == null || Objects.equals(f.getZone(), zone));
    }

    @Override
    public CalraDexFile queryExistFile(CalraDexFile file) {
        List<CalraDexFile> found = query(f -> f.getId() == file.getId());
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public List<CalraDexFile> queryAllFiles() {
        return query(f -> true);
    }

    @Override
    public List<CalraDexFile> queryExpiredFiles(long beforeTime) {
        return query(f -> f.getUpdateTime() < beforeTime);
    }

    @Override
    public List<CalraDexFile> queryFilesByModule(String module) {
        return query(in(module, null));
    }

    @Override
    public List<CalraDexFile> queryFilesByModuleZone(String module, String zone) {
        return query(in(module, zone));
    }

    @Override
    public List<CalraDexFile> queryReleasableByModule(String module) {
        return query(in(module, null).and(f -> !TextUtils.isEmpty(f.getSpaceId())));
    }

    @Override
    public List<CalraDexFile> queryReleasableByModuleZone(String module, String zone) {
        return query(in(module, zone).and(f -> !TextUtils.isEmpty(f.getSpaceId())));
    }

    @Override
    public synchronized int countFiles() {
        return files.size();
    }

    @Override
    public int deleteFileRecord(CalraDexFile file) {
        return delete(f -> f.getId() == file.getId());
    }

    @Override
    public int deleteFilesByModule(String module) {
        return delete(in(module, null));
    }

    @Override
    public int deleteFilesByModuleZone(String module, String zone) {
        return delete(in(module, zone));
    }

    @Override
    public int deleteAllFiles() {
        return delete(f -> true);
    }

    @Override
    public synchronized int clearUploadSpaceId(List<String> spaceIds) {
        int count = 0;
        for (CalraDexFile file : files) {
            if (spaceIds.contains(file.getSpaceId())) {
                file.setSpaceId("");
                count++;
            }
        }
        return count;
    }
}
