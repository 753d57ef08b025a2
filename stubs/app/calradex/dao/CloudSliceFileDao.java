package app.calradex.dao;

/** Stand-in for the sync SDK's DAO of the slices of sliced transfers. */
public interface CloudSliceFileDao {
    int deleteSlicesByFileId(long fileId);

    int deleteAllSlices();

    int countSlices();
}
