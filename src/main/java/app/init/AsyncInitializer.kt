/*
 * Marker for initializers that ApplicationInit runs once the main thread idles.
 */
package app.init

interface AsyncInitializer: Initializer {
}
