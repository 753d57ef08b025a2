package storage

/** How an insert into storage.TrackDatabase treats a row that breaks a unique constraint. */
class DbInsertOptions {
    enum class ConflictStrategy {
        TYPE_INSERT_IGNORE_ON_CONFLICT,
        TYPE_INSERT_REPLACE_ON_CONFLICT,
        TYPE_INSERT_ABORT_ON_CONFLICT
    }
}
