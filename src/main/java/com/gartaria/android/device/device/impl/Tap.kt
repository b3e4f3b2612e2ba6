/*
 * Converts a legacy Command into the TapRequestFrame the communication client sends. The method
 * type is copied, and the header's object, instance and resource ids become an unsigned frame
 * path. The command data becomes the payload.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.impl.request.Command

/**
 *
 * @see com.gartaria.android.communication.client.impl.model.TapRequestFrame
 * @see com.gartaria.android.communication.client.impl.model.TapRequestFrame.Header
 * @see com.gartaria.android.communication.client.impl.model.TapRequestFrame.Path
 * @see com.gartaria.android.communication.client.impl.model.TapRequestFrame.MethodType
 */

/**
 * Cast to TapRequestFrame
 */
fun Command.toTapRequestFrame(): TapRequestFrame {
    return TapRequestFrame(
        header = TapRequestFrame.Header(
            methodType = this.method,
            path = this.getHeader().objectId.toUInt().let {
                TapRequestFrame.Path(
                    objectId = it,
                    objectInstanceId = this.getHeader().objectInstance.toUInt(),
                    resourceId = this.getHeader().resourceId.toUInt()
                )
            }
        ),
        payload = this.data ?: byteArrayOf()
    )
}
