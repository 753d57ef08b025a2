package app.calradex.dao;

/** Stand-in for the sync SDK's Room DAO of file-transfer records (the store goes through CloudDataStore). */
public interface CalraDexFileDao {
}
