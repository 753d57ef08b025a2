/*
 * Marker type for the initializers that ActivityInit loads and runs in the background.
 */
package app.init

interface ActivityInitializer : Initializer {
}
