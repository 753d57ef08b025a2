package com.oplus.nearx.track.internal.remoteconfig

import cloudconfig.config.CloudConfigKey

/**
 * The cloud-config products of an app id, one per kind: a app config, b event blacklist, c event
 * rules, d global config, e upload domains. Each product id ends with the kind and app id (local
 * default assets are matched on that part), with a test product for test builds.
 */
class d_2 {
    companion object a {
        private fun key(appId: Long, isTest: Boolean, kind: String) =
            CloudConfigKey(appId, "compass_${kind}_$appId" + if (isTest) "_test" else "", kind)

        fun a(appId: Long, isTest: Boolean) = key(appId, isTest, "app_config")

        fun b(appId: Long, isTest: Boolean) = key(appId, isTest, "event_black")

        fun c(appId: Long, isTest: Boolean) = key(appId, isTest, "event_rule")

        fun d(appId: Long, isTest: Boolean) = key(appId, isTest, "global_config")

        fun e(appId: Long, isTest: Boolean) = key(appId, isTest, "global_domain")
    }
}
