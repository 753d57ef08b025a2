package app.calradex.dao;

import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.List;

/** Stand-in for the sync SDK's store of file-transfer records of one database. */
public interface CloudDataStore {
    CalraDexFile queryExistFile(CalraDexFile file);

    List<CalraDexFile> queryAllFiles();

    List<CalraDexFile> queryExpiredFiles(long beforeTime);

    List<CalraDexFile> queryFilesByModule(String module);

    List<CalraDexFile> queryFilesByModuleZone(String module, String zone);

    List<CalraDexFile> queryReleasableByModule(String module);

    List<CalraDexFile> queryReleasableByModuleZone(String module, String zone);

    int countFiles();

    int deleteFileRecord(CalraDexFile file);

    int deleteFilesByModule(String module);

    int deleteFilesByModuleZone(String module, String zone);

    int deleteAllFiles();

    int clearUploadSpaceId(List<String> spaceIds);
}
