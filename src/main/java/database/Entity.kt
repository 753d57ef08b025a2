package database

/**
 * Marks a class stored by the track SDK's database (storage.TrackDatabase) in [tableName]. The
 * table is created in schema version [addedVersion]; [indices] are created with it.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Entity(val tableName: String, val addedVersion: Int = 1, val indices: Array<Index> = [])

/** An index over the named columns. */
@Retention(AnnotationRetention.RUNTIME)
annotation class Index(val value: Array<String>)

/**
 * A stored field: its column is [dbColumnName] (the field name when empty), with [defaultValue]
 * for rows written before the column was added in schema version [addedVersion]. The primary key
 * is the field named _id.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val dbColumnName: String = "", val defaultValue: String = "", val addedVersion: Int = 1)
