package v4;

/** Stand-in for the sync SDK's Room DAO of its key-value table (the SDK's store goes through CloudSpStore here). */
public interface KeyValueDao {
}
