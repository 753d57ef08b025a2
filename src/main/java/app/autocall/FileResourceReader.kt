/*
 * Extends ResourceReader with a settable file path and file name.
 */
package app.autocall

interface FileResourceReader : ResourceReader {
    fun getFilePath(): String?
    fun setFilePath(path: String?)
    fun setFileName(name: String)
}
