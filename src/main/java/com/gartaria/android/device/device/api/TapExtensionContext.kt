/*
 * Data class wrapping one GartaRiaDevice, with equality based on its tap property.
 */
package com.gartaria.android.device.device.api

import com.gartaria.android.device.device.impl.GartaRiaDevice

data class TapExtensionContext(
        val tap: GartaRiaDevice
)
