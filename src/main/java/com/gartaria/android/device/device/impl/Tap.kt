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
            method = this.method,
            path = this.header.objectId.toUInt().let {
                TapRequestFrame.Path(
                    objectId = it,
                    objectInstanceId = this.header.objectInstance.toUInt(),
                    resourceId = this.header.resourceId.toUInt()
                )
            }
        ),
        data = this.data ?: byteArrayOf()
    )
}
