/*
 * Declares an empty class with no members, visible only within this file.
 */
package collections

private class Marker
