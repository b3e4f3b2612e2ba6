/*
 * Integer result codes grouped into numeric bands. 0 is OK, 65–70 are success and busy outcomes,
 * 128–135 are request errors, 160–168 are server, storage and device errors, and 176–187 are
 * errors reported by the target protocol. Every value fits in one unsigned byte, since the highest
 * is 187.
 */
package com.gartaria.android.communication.client.api

object ResultCode {
    const val OK = 0

    const val CREATED = 65
    const val DELETED = 66
    const val CHANGED = 68
    const val CONTENT = 69
    const val BUSY = 70

    const val BAD_REQUEST = 128
    const val UNAUTHORIZED = 129
    const val NOT_FOUND = 132
    const val METHOD_NOT_ALLOWED = 133
    const val NOT_ACCEPTABLE = 134
    const val RESOURCE_LOCKED = 135

    const val INTERNAL_SERVER_ERROR = 160
    const val NOT_IMPLEMENTED = 161
    const val SERVICE_UNAVAILABLE = 163
    const val NVM_ERROR = 164
    const val UNABLE_TO_CONNECT_TO_TARGET = 165
    const val TARGET_POWER_FAILURE = 166
    const val NVM_FULL = 167
    const val DEVICE_UNAVAILABLE = 168

    /**
     * The TARGET_PROTOCOL band is contiguous from 176 to 187, with one name per value.
     */
    const val TARGET_PROTOCOL_ERROR = 176
    const val TARGET_PROTOCOL_BUSY = 177
    const val TARGET_PROTOCOL_REAL = 178
    const val TARGET_PROTOCOL_WRONG_PARAM = 179
    const val TARGET_PROTOCOL_FORBIDDEN = 180
    const val TARGET_PROTOCOL_DATA = 181
    const val TARGET_PROTOCOL_COM = 182
    const val TARGET_PROTOCOL_LOST_COM = 183
    const val TARGET_PROTOCOL_PARAM = 184
    const val TARGET_PROTOCOL_INT = 185
    const val TARGET_PROTOCOL_ABORT = 186
    const val TARGET_PROTOCOL_NOT_IMPLEMENTED = 187
}
