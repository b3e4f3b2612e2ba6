/*
 * Holds a single process-wide table that maps numeric device result codes to readable messages,
 * filled once when the object is first used. Lookups by UInt or by Int return the message, or null
 * for any code not in the table. Several codes share the same message text, so a message cannot be
 * turned back into a single code.
 */
package com.gartaria.android.device.device.impl.response

import kotlin.jvm.JvmStatic

object ResultCodeTranslation {
    /**
     * Public and mutable: callers can add entries or replace the whole map, and both lookups read
     * whatever map is current.
     */
    var entries: HashMap<UInt, String> = HashMap<UInt, String>()
    /**
     * Get code string from value
     *
     * @param value value
     * @return code string
     */
    @JvmStatic
    operator fun get(value: UInt): String? = entries[value]


    /**
     * Converts with toUInt, which reinterprets negative values; for example, -1 becomes 4294967295
     * and finds no entry.
     */
    @JvmStatic
    fun getFromCode(value: Int): String? = entries[value.toUInt()]


    init {
        // Codes 0, 65, 66, 68 and 69 are the ones TapResponse.isSuccessful counts as success; the
        // rest listed here are not treated as success there.
        entries[0u] = "The request was successful"
        entries[65u] = "Create request was successful"
        entries[66u] = "Delete request was successful"
        entries[68u] = "Update request was successful"
        entries[69u] = "The server has fulfilled the request and sent a response"
        entries[70u] = "The server is busy"
        entries[128u] = "Bad request. Meaning device cannot understand your request."
        entries[129u] = "Current user is not authorized to access this ressource"
        entries[132u] = "The server has not found anything matching the Request"
        entries[133u] = "Current user is not authorized to access this ressource"
        entries[134u] = "Given parameters are not acceptable"
        entries[135u] = "Given resource is not available with the current TAP configuration."
        entries[160u] = "Internal server error"
        entries[161u] = "This resource has not been implemented yet"
        entries[163u] = "Service is currently unavailable. Try again later."
        entries[164u] = "Writing non volatible memory failed"
        entries[165u] = "Tap was not able to connect to the target"
        entries[166u] = "Target power failure"
        entries[167u] = "Non volatile memory is full"
        entries[168u] = "It means we can't access this resource because someone is already connected to this device and he has the priority over us."
        entries[176u] = "Target protocol error"
        entries[177u] = "Target protocol is busy"
        entries[178u] = "Target protocol error"
        entries[179u] = "Target protocol parameters are not valid"
        entries[180u] = "Target protocol is forbidden"
        entries[181u] = "Target protocol data are not the one expected. For example a CRC error."
        entries[182u] = "Target protocol communication error"
        entries[183u] = "Target protocol lost communication"
        entries[184u] = "Target protocol invalid parameter"
        entries[185u] = "Internal error with target communication"
        entries[186u] = "Operation aborted because one of the command did not return the expected result code."
        entries[187u] = "Target protocol is not implemented"
    }
}
