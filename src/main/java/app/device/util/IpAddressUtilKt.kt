package app.device.util

fun ipv4ToBytes(addressString: String): ByteArray? {
  val s = addressString

  // A dotted IPv4 address has at most 15 characters.
  val len = s.length
  if (len == 0 || len > 15) {
    return null
  }

  val dst = ByteArray(4)

  //
  // Parse the address.
  //
  var octetCount = 0 // index into dst
  var currentValue = 0L // Current numeric segment value.
  for (i in 0 until len) {
    val c = s[i]
    if (c == '.') {
      // Separator: fail if the pending value is out of byte range or
      // there is already a value for the final destination byte.
      if (currentValue < 0 || currentValue > 255 || octetCount == 3) {
        return null
      }

      // Store the current segment byte, and reset the segment
      // numeric value.
      dst[octetCount++] = (currentValue and 0xFFL).toByte()
      currentValue = 0L
    } else {
      // Radix 10 also accepts non-ASCII Unicode decimal digits.
      val digit = Character.digit(c, 10)
      if (digit < 0) {
        // Character.digit() failed to interpret the current char as a
        // decimal digit.
        return null
      }
      currentValue = currentValue * 10 + digit
    }
  }

  // Check for validity before handling the last segment.
  if (currentValue < 0 || currentValue >= 1L shl (4 - octetCount) * 8) {
    return null
  }

  // Now yield the last segment of the address.
  when (octetCount) {
    // A lone number spans all four bytes: 3232235777 gives 192.168.1.1. An empty segment, as in
    // "1..2" or a trailing dot, counts as 0.
    0 -> {
      dst[0] = (currentValue shr 24 and 0xFFL).toByte()
      dst[1] = (currentValue shr 16 and 0xFFL).toByte()
      dst[2] = (currentValue shr 8 and 0xFFL).toByte()
      dst[3] = (currentValue and 0xFFL).toByte()
    }
    1 -> {
      dst[1] = (currentValue shr 16 and 0xFFL).toByte()
      dst[2] = (currentValue shr 8 and 0xFFL).toByte()
      dst[3] = (currentValue and 0xFFL).toByte()
    }
    2 -> {
      dst[2] = (currentValue shr 8 and 0xFFL).toByte()
      dst[3] = (currentValue and 0xFFL).toByte()
    }
    3 -> {
      dst[3] = (currentValue and 0xFFL).toByte()
    }
    // octetCount never exceeds 3; the separator check prevents it.
  }
  return dst
}

/**
 * Reports whether the string resembles an valid ip address
 */
fun isLooseIpAddress(input: String?): Boolean {
  return input?.let {
    // All whitespace is removed, including inside the string, before matching.
    val stripped = Regex("\\s").replace(it, "")
    AddressPatterns.loosePattern.matcher(stripped).matches()
  } ?: false
}

/**
 * Reports whether the string resembles an valid ip address
 */
fun isStrictIpAddress(input: String?): Boolean {
  return input?.let {
    // Unlike the loose check, whitespace is not removed first.
    AddressPatterns.strictPattern.matcher(it).matches()
  } ?: false
}
