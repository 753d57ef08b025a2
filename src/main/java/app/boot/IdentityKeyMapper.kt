/*
 * Returns each config key unchanged as its own value.
 */
package app.boot

import app.config2.ConfigAccessor

class IdentityKeyMapper : ConfigAccessor {
  override fun getConfig(key: String): String {
    return key
  }
}
