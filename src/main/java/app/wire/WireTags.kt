/*
 * Extensions for reading a protobuf message tag by tag. forEachTag hands each field tag to the
 * handler until nextTag returns -1, then closes the message.
 */
package app.wire

import com.heytap.nearx.protobuff.wire.ProtoReader
import java.io.IOException
import okio.ByteString

@Throws(IOException::class)
inline fun ProtoReader.forEachTag(
  tagHandler: (Int) -> Any,
): ByteString {
  val token = beginMessage()
  while (true) {
    val tag = nextTag()
    if (tag == -1) break
    tagHandler.invoke(tag)
  }
  endMessage(token)
  return ByteString.EMPTY
}

fun ProtoReader.readUnknownField(
  tag: Int,
) {
  // Unknown fields are not kept.
}
