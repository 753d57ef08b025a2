/*
 * Holds a pair of nullable identifiers, duid and ouid.
 */
package track

data class StdId(val duid: String?, val ouid: String?)
