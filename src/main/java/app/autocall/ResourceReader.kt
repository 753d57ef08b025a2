/*
 * Declares access to a resource id, an XML pull parser and file or stream opening; openFile may
 * throw FileNotFoundException and openStream IOException.
 */
package app.autocall

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

interface ResourceReader {
    fun setState(state: Int)
    fun getResourceId(): Int
    fun getXmlParser(): XmlPullParser
    @Throws(FileNotFoundException::class)
    fun openFile(path: String): FileInputStream
    @Throws(IOException::class)
    fun openStream(path: String): InputStream
}
