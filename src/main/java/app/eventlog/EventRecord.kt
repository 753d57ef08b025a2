/*
 * Declares five read-only properties: four Long values and a String sequenceId.
 */
package app.eventlog

interface EventRecord {
  val `_id`: Long

  val uploadNum: Long

  val eventTime: Long

  val createNum: Long

  val sequenceId: String
}
