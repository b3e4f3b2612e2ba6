/*
 * Declares what a device handle exposes: connect and disconnect with a connection flag, and login
 * and logout returning auth task objects. It also covers NFC pairing bytes, choosing the
 * communication protocol, and typed access to services by class. Implementations own the client
 * and the ServiceCallRunner that service calls go through.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.communication.client.impl.TapClientInterface
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.protocol.HostProtocol
import com.gartaria.android.device.api.device.auth.AbstractLoginAuthTask
import com.gartaria.android.device.api.device.auth.AbstractLogoutAuthTask

interface IGartaRiaDevice {
    /**
     * Easy access to device services (for extension only)
     * @suppress hidden
     * */
    val client: TapClientInterface

    /**
     * Easy access to device services (for extension only)
     * @suppress hidden
     * */
    val lwm2m: ServiceCallRunner

    /**
     * Nullable, so callers must handle the case where no current protocol is set.
     */
    val currentProtocol: ComProtocol?

    val comProtocols: Collection<ComProtocol>

    @Throws(Exception::class)
    fun connect()

    @Throws(Exception::class)
    fun disconnect()

    val isConnected: Boolean

    fun login(login: String, pwd: String): AbstractLoginAuthTask

    fun logout(): AbstractLogoutAuthTask

    fun nfcPairing(): ByteArray

    fun useComProtocol(protocol: HostProtocol)

    /**
     * Returns the service instance whose type is clazz, letting callers reach any service with one
     * generic method.
     */
    fun <ServiceType> service(clazz: Class<ServiceType>): ServiceType

}
