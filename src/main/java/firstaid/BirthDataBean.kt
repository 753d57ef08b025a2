/*
 * Mutable data holder for a birth date's year, month and day.
 */
package firstaid

data class BirthDataBean(
    var year: Int,
    var month: Int,
    var day: Int
)
