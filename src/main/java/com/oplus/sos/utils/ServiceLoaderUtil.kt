/*
 * Finds implementations of an interface through ServiceLoader, using the interface's own class
 * loader, and returns either the first one or all of them.
 */
package com.oplus.sos.utils

import java.util.ServiceLoader

object ServiceLoaderUtil {
    private fun <T> loadServiceLoader(cls: Class<T>): ServiceLoader<T> {
        return ServiceLoader.load(cls, cls.classLoader)
    }

    @JvmStatic
    fun <T> loadFirstService(interfaceClass: Class<T>) : T? {
        val iterator = loadServiceLoader(interfaceClass).iterator()
        // Creates only the first provider, because the iterator instantiates providers lazily.
        return if (iterator.hasNext()) iterator.next() else null
    }

    @JvmStatic
    fun <T> loadAllServices(interfaceClass: Class<T>): List<T> {
        val iterator = loadServiceLoader(interfaceClass).iterator()
        val list = ArrayList<T>()
        while (iterator.hasNext()) {
            // Null providers are skipped; an empty result is logged as a warning with the
            // interface name and class loader.
            val next : T = iterator.next() ?: continue
            list.add(next)
        }
        if (list.isEmpty()) {
            LogUtil.logWarnTagged(
                "ServiceLoaderUtil", "loadServices: ${interfaceClass.name}, ${interfaceClass.classLoader}",
            )
        }
        return list
    }

}
