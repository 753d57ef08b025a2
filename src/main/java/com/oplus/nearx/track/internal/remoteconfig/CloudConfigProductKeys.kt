package com.oplus.nearx.track.internal.remoteconfig

import cloudconfig.config.CloudConfigKey

/**
 * The cloud-config products of an app id, one per kind: app config, event blacklist, event
 * rules, global config, upload domains. Each product id ends with the kind and app id (local
 * default assets are matched on that part), with a test product for test builds.
 */
class CloudConfigProductKeys {
    companion object {
        private fun key(appId: Long, isTest: Boolean, kind: String) =
            CloudConfigKey(appId, "compass_${kind}_$appId" + if (isTest) "_test" else "", kind)

        fun appConfigKey(appId: Long, isTest: Boolean) = key(appId, isTest, "app_config")

        fun eventBlackKey(appId: Long, isTest: Boolean) = key(appId, isTest, "event_black")

        fun eventRuleKey(appId: Long, isTest: Boolean) = key(appId, isTest, "event_rule")

        fun globalConfigKey(appId: Long, isTest: Boolean) = key(appId, isTest, "global_config")

        fun globalDomainKey(appId: Long, isTest: Boolean) = key(appId, isTest, "global_domain")
    }
}
