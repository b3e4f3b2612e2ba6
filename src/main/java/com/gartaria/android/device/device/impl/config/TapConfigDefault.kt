/*
 * Holds shared string and integer constants as const vals in a companion object, so they are
 * inlined at compile time and need no instance.
 */
package com.gartaria.android.device.device.impl.config

class TapConfigDefault {
    companion object {
        const val CONFIG_MODE_CONFIGURATION = "255.255.65535"
        const val CONFIG_MODE_FACTORY_RESET = "0.0.0"
        const val DEFAULT_APP_PATH = "\$2/user.cloud.example/register.html"
        const val HOSTNAME_NOT_CONNECTED = "0.0.0.0"
        const val SINGLE_PACKET_CHUNK_SIZE = 192
    }
}
