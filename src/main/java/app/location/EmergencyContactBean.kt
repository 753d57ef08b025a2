/*
 * Holds a mutable contact number and name, both defaulting to empty.
 */
package app.location

data class EmergencyContactBean(var number: String = "", var name: String = "")
