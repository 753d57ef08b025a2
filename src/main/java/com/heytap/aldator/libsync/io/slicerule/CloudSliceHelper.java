/*
 * Builds and persists the per-file slice list for chunked transfer, keyed by the file's id.
 * getAllCloudSliceFileList resumes from stored slices when their number matches the expected
 * sliceCount. Otherwise it discards them and generates one entry per part, with sizes from
 * CloudSliceRuleController.getChunkSize. updateCloudSliceFileList writes entries for a
 * caller-supplied set of part numbers.
 */
package com.heytap.aldator.libsync.io.slicerule;

import com.heytap.aldator.libcommon.db.CloudDataBase;
import com.heytap.aldator.libsync.io.CalraDexLogger;
import com.heytap.aldator.libsync.service.CloudDataType;
import com.heytap.aldator.libsync.service.CalraDexFile;

import java.util.ArrayList;
import java.util.List;

import app.calradex.dao.CloudSliceFile;

public class CloudSliceHelper {
    private static final String TAG = "CloudSliceHelper";

    private CloudSliceHelper() {
        //no instance
    }

    /**
     * 获取所有的CloudSliceFile列表
     * <p>
     * 1.先查询数据库
     * <p>
     * 2.查到的分片不为空但是 长度 != sliceCount, 先清空并删除数据库中的记录
     * <p>
     * 2.resumeCloudSliceFileList.isEmpty为false，直接返回
     * <p>
     * 3.如果没有可用的分片，根据参数,进行插入
     * <p>
     * 4.返回值
     */
    public static List<CloudSliceFile> getAllCloudSliceFileList(long fileSize, long sliceSize, int
            sliceCount, CalraDexFile request, CloudDataType cloudDataType) {
        CloudDataBase dataBase = CloudDataBase.getInstanceForType(cloudDataType);
        List<CloudSliceFile> resumeCloudSliceFileList = dataBase.getSliceFileDao().queryByFileId(request
                .getId());
        //数据库中查询的文件分片信息有缺失，则重新生成数据库已使用的切片规则
        if (!resumeCloudSliceFileList.isEmpty() && resumeCloudSliceFileList.size() != sliceCount) {
            // A partial set is never reused. Its size is captured before clear only for the log,
            // then both the list and the stored rows are dropped, so generation below starts from
            // nothing. A stored set whose count equals sliceCount is returned without checking
            // slice sizes.
            int resumeSize = resumeCloudSliceFileList.size();
            resumeCloudSliceFileList.clear();
            int deleteResult = dataBase.getSliceFileDao().deleteByFileId(request.getId());
            CalraDexLogger.e(TAG, "getAllCloudSliceFileList resume not same file resumeCloudSliceFileListSize:" +
                    resumeSize + " != sliceCount:" + sliceCount + ", deleteResult:" +
                    deleteResult);
        }

        //如果没有存在的分片信息，重新生成CloudSliceFile
        if (resumeCloudSliceFileList.isEmpty()) {
            // Part numbers are stored 1-based. For fileSize 10 MiB, sliceSize 4 MiB and sliceCount
            // 3, parts 1, 2 and 3 get 4, 4 and 2 MiB. With sliceCount 0, an empty list is inserted
            // and returned.
            for (int partNum = 0; partNum < sliceCount; partNum++) {
                boolean isLastPart = partNum == sliceCount - 1;
                long chunkSize = CloudSliceRuleController.getChunkSize(isLastPart, sliceSize, sliceCount,
                        fileSize);
                CloudSliceFile sliceFile = new CloudSliceFile(request.getId(), sliceSize,
                        partNum + 1, chunkSize);
                resumeCloudSliceFileList.add(sliceFile);
            }
            dataBase.getSliceFileDao().insertAll(resumeCloudSliceFileList);
        }
        return resumeCloudSliceFileList;
    }

    /**
     * 更新已存在的CloudSliceFile列表
     */
    public static void updateCloudSliceFileList(List<Integer> existPartNumList, CalraDexFile file, long fileSize, long sliceSize, int sliceCount, CloudDataType cloudDataType) {
        List<CloudSliceFile> existCloudSliceFileLis = new ArrayList<>();
        for (int partNum : existPartNumList) {
            boolean isLastPart = partNum == sliceCount;
            long chunkSize = CloudSliceRuleController.getChunkSize(isLastPart, sliceSize, sliceCount, fileSize);
            CloudSliceFile sliceFile = new CloudSliceFile(file.getId(), sliceSize, partNum, chunkSize);
            existCloudSliceFileLis.add(sliceFile);
        }
        CloudDataBase.getInstanceForType(cloudDataType).getSliceFileDao().insertAll(existCloudSliceFileLis);
    }
}
