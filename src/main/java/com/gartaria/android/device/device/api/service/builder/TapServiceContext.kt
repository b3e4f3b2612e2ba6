/*
 * Holds the ServiceCallRunner; the internal constructor limits creation to this module.
 */
package com.gartaria.android.device.device.api.service.builder

import com.gartaria.android.device.device.impl.ServiceCallRunner

class TapServiceContext internal constructor(val serviceCallRunner: ServiceCallRunner)
