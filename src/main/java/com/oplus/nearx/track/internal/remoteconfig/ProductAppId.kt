package com.oplus.nearx.track.internal.remoteconfig

/** The app id a cloud-config product belongs to, as the track SDK hands it to the cloud-config SDK. */
class ProductAppId(val appId: Long)
