package com.gartaria.android.device.device.impl

import android.util.Log

import com.gartaria.android.communication.client.impl.TapClient
import com.gartaria.android.communication.client.impl.TapClientError
import com.gartaria.android.communication.client.impl.converter.AesCBC128Converter
import com.gartaria.android.communication.client.impl.protocol.AbstractComProtocol
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.protocol.ComProtocol.OnConnectionStatusChangeListener
import com.gartaria.android.communication.client.impl.protocol.ConnectionState
import com.gartaria.android.communication.client.impl.protocol.HostProtocol
import com.gartaria.android.communication.client.impl.protocol.exception.TimeOutException
import com.gartaria.android.communication.protocol.nfc.NFCProtocol
import com.gartaria.android.core.algo.apdu.APDUHelper
import com.gartaria.android.core.algo.crc.CRC
import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.core.util.ListenerList
import com.gartaria.android.device.api.client.exceptions.DeviceClientException
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthStateListener
import com.gartaria.android.device.device.api.TapExtensionContext
import com.gartaria.android.device.device.api.service.builder.Call
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.impl.config.TapConfigDefault
import com.gartaria.android.device.device.impl.configurator.TapConfigurator
import com.gartaria.android.device.device.impl.converter.SinglePacketConverter
import com.gartaria.android.device.device.impl.model.fromTapRequestFrame
import com.gartaria.android.device.device.impl.model.MultiRequestFrame
import com.gartaria.android.device.device.impl.model.MultiResponseFrame
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.response.DeviceResponseError
import com.gartaria.android.device.device.impl.response.ResponseError
import com.gartaria.android.device.device.impl.response.TapResponse
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketProgress
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketSplitter
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketStoreLoader
import com.gartaria.android.device.device.impl.targetvariable.BundleManager
import com.gartaria.android.device.device.impl.targetvariable.VariableManager
import com.gartaria.android.device.device.impl.task.LoginAuthTask
import com.gartaria.android.device.device.impl.task.LogoutAuthTask

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlin.UInt
import kotlin.Unit
import kotlin.jvm.JvmStatic

open class GartaRiaDevice(
        @JvmField var service: GartaRiaDeviceServices,
        /**
         * Access to the lwm2m service call runner
         */
        override var lwm2m: ServiceCallRunner) : IGartaRiaDevice {

    private var sessionKey: ByteArray? = null

    private var targetVariables: VariableManager? = null
    var tag: String? = null
    private var targetBundles: BundleManager? = null
    var useMultiRequest: Boolean = true
    protected var authStateListeners: ListenerList<AuthStateListener> = ListenerList()
    @JvmField var configurator: TapConfigurator = TapConfigurator(TapExtensionContext(this))

    /**
     * Access to the client in charge of communication
     */
    override val client: TapClient
        get() = lwm2m.client

    val protocol: ComProtocol?
        get() = currentProtocol

    private var authState: AuthState? = null

    fun getAuthState(): AuthState {
        // The state is created lazily as anonymous and logged out, so callers never get null.
        if (authState == null) {
            authState = AuthState("anonymous", AuthState.State.LOGGED_OUT)
        }
        return authState!!
    }

    fun setAuthState(authState: AuthState) {
        // Listeners are notified only when the new state differs by equals; the field is replaced
        // either way.
        val different = this.authState == null || !this.authState!!.equals(authState)
        this.authState = authState
        if (different) {
            authStateListeners.notifyListeners(object : ListenerList.CallAdapter<AuthStateListener> {
                override fun adapt(listener: AuthStateListener) {
                    listener.onAuthStateChanged(this@GartaRiaDevice.authState)
                }
            })
        }
    }

    @get:Throws(ResponseError::class)
    val appName: String
        get() = this.lwm2m.cache.getOrNull(service.gartaria.getAppNameRequest())?.body() ?: "Tap"

    /**
     * Serial number of the GartaRia device
     *
     * @return the serial number of the device
     */
    val serialNumber: String
        get() = this.lwm2m.cache.get(service.device.getSerialNumberRequest()).body()

    val cache: TapRequestCacheContainer
        get() = this.lwm2m.cache

    val connectionStatus: ConnectionState
        get() {
            val currentProtocol = protocol
            if (currentProtocol != null) {
                return currentProtocol.connectionStatus
            }
            return ConnectionState.DISCONNECTED
        }

    val isEncryptionEnabled: Boolean
        get() = client.isEncryptionEnabled

    val isUnwantedDisconnection: Boolean
        get() {
            val protocol = this.protocol
            return if (protocol is AbstractComProtocol) {
                protocol.isUnwantedDisconnection
            } else false
        }

    fun setService(service: GartaRiaDeviceServices): GartaRiaDevice {
        this.service = service
        return this
    }

    @Throws(IllegalArgumentException::class)
    override fun <ServiceType> service(clazz: Class<ServiceType>): ServiceType {
        return service.get(clazz)
    }

    @Throws(Exception::class)
    override fun disconnect() {
        // A logged-in session is closed before disconnecting, waiting at most 5 seconds.
        val authState = authState
        if (authState != null && authState!!.isLoggedIn()) {
            try {
                this.logout().execute().get(5, TimeUnit.SECONDS)
            } catch (e: Throwable) {
                Log.w(TAG, "Cannot logout properly before disconnect")
                // If logout fails or times out, the state is marked logged out locally so it does
                // not claim a session after the link drops.
                this.authState?.logout()
            }

        }
        Log.d(TAG, "disconnect() device " + if (tag != null) tag!! else "NO TAG")
        client.disconnect()
    }

    @Throws(Exception::class)
    override fun connect(){
        Log.d(TAG, "connect() device " + if (tag != null) tag!! else "NO TAG")
        client.connect()
    }

    /**
     * Read NFC tapToken from target.
     */
    override fun nfcPairing(): ByteArray {
        return try {
            // The response is the raw APDU; its status word decides success.
            val response = client.request(NFCProtocol.LWM2M_CARD_AID_BYTES)
            if (!APDUHelper.isSuccessful(response)) {
                throw NfcPairingException.unsuccessfulTapResponse(response)
            }
            response
        } catch (ex: NfcPairingException) {
            throw ex
        } catch (ex: Exception) {
            throw NfcPairingException.unknownError(ex)
        }

    }

    fun addAuthStateListener(listener: AuthStateListener) {
        authStateListeners.add(listener)
    }

    override val currentProtocol: ComProtocol?
        get() = client.comProtocol

    override val comProtocols: Collection<ComProtocol>
        get() = client.comProtocols

    override fun useComProtocol(protocol: HostProtocol) {
        client.useComProtocol(protocol)
    }

    override fun  login(username: String, password: String): LoginAuthTask {
        return LoginAuthTask(this, username, password)
    }

    override fun logout(): LogoutAuthTask {
        return LogoutAuthTask(this)
    }

    fun getTargetVariables() : VariableManager {
        // Created lazily from the variable service in place at first use; a later setService does
        // not rebuild it.
        if(targetVariables == null) {
            targetVariables = VariableManager(service.variable)
        }
        return targetVariables!!
    }

    fun getTargetBundles() : BundleManager {
        if(targetBundles == null) {
            targetBundles = BundleManager(service.bundle)
        }
        return targetBundles!!
    }


    fun configure(configurator : com.gartaria.android.device.device.api.TapConfigurator<GartaRiaDevice>) {
        configurator.configure(this)
    }

    override fun toString(): String {
        return "Device{" +
                "tag= " + (if (tag != null) tag!! else "NO TAG") +
                ", connection='" + currentProtocol + '\''.toString() +
                '}'.toString()
    }

    override val isConnected: Boolean
        get() = client.isConnected

    /**
     * Enable encryption between the SDK and the GartaRia Tap. Encryption uses AES128
     * with CBC mode.
     *
     * If no session key is defined yet, a new one is initialized first.
     *
     * @param enabled true to activate encryption
     */
    @Throws(Exception::class)
    fun enableEncryption(enabled: Boolean) {
        // Without a session key, encryption is turned off so the key exchange runs in clear, then
        // a new key is obtained through the scram service.
        if (enabled && sessionKey == null) {
            Log.w(TAG, "No session key defined. Using random com start")
            client.enableEncryption(false)
            sessionKey = this.service.scram.initialize().get()
        }

        // A new cipher is built each time with the current key before encryption is switched on.
        if (enabled) {
            Log.d(TAG, "Session key is set")
            val algo = AesCBC128Converter()
            algo.setKey(sessionKey)
            client.setEncryptionAlgo(algo)
        }
        client.enableEncryption(enabled)
    }

    /**
     * (!) Reserved for dev / advanced users
     *
     * Enable or disable encryption, optionally clearing the current session key first.
     *
     * @param enabled
     * @param resetSessionKey
     */
    @Throws(Exception::class)
    fun encryption(enabled: Boolean, resetSessionKey: Boolean) {
        if (resetSessionKey) {
            // Clearing the key forces enableEncryption(true) to negotiate a new one.
            setSessionKey(null)
        }
        enableEncryption(enabled)
    }

    fun setSessionKey(sessionKey: ByteArray?) {
        this.sessionKey = sessionKey
    }

    /**
     * (!) Reserved for dev / advanced users
     *
     * @return the session key
     */
    fun getSessionKey(): ByteArray? {
        return sessionKey
    }

    val initializationVector: ByteArray?
        get() {
            // Returns the key of the current cipher, or null when no cipher is set.
            val algo = client.getEncryptionAlgo()
            return algo?.getKey()
        }

    /**
     * Add a listener for connection state change
     *
     * @param onConnectionStatusChangeListener listener
     * @param noDuplicate                      prevent duplicate entries
     * @return
     */
    fun addConnectionStateChangeListener(onConnectionStatusChangeListener: OnConnectionStatusChangeListener,
                                         noDuplicate: Boolean): GartaRiaDevice {
        this.client.addOnConnectionStatusChangeListener(onConnectionStatusChangeListener, noDuplicate)
        return this
    }

    /**
     * Send a single packet to the GartaRia Tap.
     *
     * @param packet : the packet to send
     * @return an observable reporting the sending progress.
     */
    fun sendSinglePacket(packet: SinglePacket): Observable<SinglePacketProgress> {
        val converter = SinglePacketConverter()
        // A zero sendTime means unset, so it is stamped with the current epoch milliseconds
        // truncated to 32 bits; a caller-supplied nonzero time is kept as is.
        if (packet.sendTime == 0u) {
            packet.sendTime = Date().time.toUInt()
        }
        // First set the data size to get the real packetSize
        packet.payload.dataSize = packet.payload.data.size.toUInt()

        // Padding aligns (DataSize + 10) on 4 bytes
        val padSize = ByteArrayHelper.computePadSize((packet.payload.dataSize + 10u).toInt(), 4)

        // PacketSize = 26 + DataSize + Pad length
        packet.header.packetLength = 26u + packet.payload.dataSize + padSize.toUInt()
        val data = converter.encode(packet)
        return sendSinglePacket(data)
    }

    /**
     * Send a single packet to the GartaRia Tap.
     *
     * @param packet : the packet to send, in bytes.
     * @return an observable reporting the sending progress.
     */
    fun sendSinglePacket(packet: ByteArray): Observable<SinglePacketProgress> {
        val DefaultChunkSize = TapConfigDefault.SINGLE_PACKET_CHUNK_SIZE
        return Observable.create(ObservableOnSubscribe<SinglePacketProgress> { observer ->
            try {
                // Packets up to 192 bytes go out in one write-and-execute call; larger ones are
                // first stored chunk by chunk, then executed by CRC.
                if (packet.size > DefaultChunkSize) {
                    // ======= 1. Upload phase = write many
                    val singlePacketChunks = SinglePacketSplitter(DefaultChunkSize).chunk(packet)
                    SinglePacketStoreLoader(singlePacketChunks, service.singlePacket).load(observer)
                    // The subscriber may dispose while chunks are loading; returning here skips
                    // the execute step and emits nothing further.
                    if (observer.isDisposed()) {
                        return@ObservableOnSubscribe
                    }
                    // ======= 2. Execute phase = write / execute
                    // SinglePacket : CRC  32bits.
                    val crc = CRC.fromBytes(packet)
                    try {
                        if (observer.isDisposed()) {
                            return@ObservableOnSubscribe
                        }
                        service.singlePacket.executeSinglePacketInStore(crc.toUInt()).execute().successful()
                    } catch (err: TapClientError) {
                        // A timeout on the execute call is treated as success and the final
                        // progress is still emitted; any other client error fails the observable.
                        if (err.cause is TimeOutException) {
                            Log.i(TAG, "Ignore timeout exception", err)
                        } else {
                            throw err
                        }
                    }
                    // Final progress reports all chunks done, with the completion flag set.
                    observer.onNext(
                            SinglePacketProgress(
                                    singlePacketChunks.size,
                                    singlePacketChunks.size,
                                    true))
                } else {
                    service.singlePacket.writeAndExecuteBytes(packet).execute().successful()
                    observer.onNext(SinglePacketProgress(1, 1, true))
                }
                observer.onComplete()
            } catch (error: Throwable) {
                observer.onError(error)
            }
        })
    }

    /**
     * Execute multiple requests at the same time.
     *
     *
     * Example :
     *
     * tapDevice.commands(tapDevice.service(DeviceService.class).getFriendlyName(),
     * tapDevice.service(DeviceService.class).getManufacturer(),
     * tapDevice.service(DeviceService.class).getModelName())
     *
     *
     * This method will try to send a multi request to the target. If the call
     * is not supported, the request will be sent as simple successive
     * requests.
     *
     * @param calls The list of calls to execute.
     * @return A response (optional)
     */
    @Throws(Exception::class, ResponseError::class)
    fun commands(vararg calls: TapCall<*, *>): TapResponse<List<TapResponse<*>>> {
        val response = if (useMultiRequest) {
            try {
                multiRequests(*calls)
            } catch (err: ResponseError) {
                // Multi request not implemented: fall back to successive requests
                if (err.response.codeRet() == 161u) {
                    commandsOneByOne(*calls)
                } else throw err
            }
        } else {
            commandsOneByOne(*calls)
        }
        return response
    }

    /**
     * Send successive requests.
     *
     * @param calls
     * @return
     */
    @Throws(TapClientError::class, DeviceClientException::class, ResponseError::class)
    private fun commandsOneByOne(vararg calls: TapCall<*, *>): TapResponse<List<TapResponse<*>>> {
        // Each call is executed in order and stops at the first thrown error; earlier successful
        // calls are not rolled back.
        val responses = ArrayList<MultiResponseFrame.ResponseItem>(0)
        for (call in calls) {
            val singleResponse = call.execute()
            val responseWrap = MultiResponseFrame.ResponseItem(response = singleResponse.tapRequestFrame())
            responses.add(responseWrap)
        }
        val multiResponses = MultiResponseFrame(responses)
        // Responses are wrapped into a multi-response frame so both paths share the decoding and
        // caching logic.
        val responseWrapList = _fillResponsesWithDecoder(multiResponses, *calls)
        return TapResponse.SUCCESS(responseWrapList)
    }

    /**
     * Execute a multi-request. Encode all calls into a multi-request
     * @param calls
     * @return A list of responses
     */
    @Throws(TapClientError::class, DeviceClientException::class, ResponseError::class)
    private fun multiRequests(vararg calls: TapCall<*, *>): TapResponse<List<TapResponse<*>>> {
        val requests = ArrayList<MultiRequestFrame.RequestItem>(0)
        // The frame holds the same list instance, so items added below are part of the request
        // sent.
        val multiRequest = MultiRequestFrame(requests)
        for (call in calls) {
            val reqFrame = call.request().toFrame()
            // Every item is marked as expecting success status.
            val expectedResponse = MultiRequestFrame.ExpectedResponseStatus.SUCCESS.rawValue
            val reqItem = MultiRequestFrame.RequestItem.fromTapRequestFrame(reqFrame, expectedResponse)
            requests.add(reqItem)
        }
        val multiCommandCall = service.gartaria.executeMultiRequestFrame(multiRequest)
        val innerResult = multiCommandCall.execute()
        val multiResponse = innerResult.body()
        val responseWrapList = _fillResponsesWithDecoder(multiResponse, *calls)
        // The outer status is the multi-request's own code, while each inner item keeps its
        // individual status.
        return TapResponse.create(innerResult.codeRet(), responseWrapList)
    }

    /**
     * Fill response items (inside a multi-response) with decoder from calls.
     * Also fills the cache for each call.
     * @param multiResponse
     * @param calls
     * @return The response list
     */
    @Throws(ResponseError::class)
    private fun _fillResponsesWithDecoder(multiResponse: MultiResponseFrame, vararg calls: TapCall<*, *>): List<TapResponse<*>> {
        // Responses are matched to calls by position, so the device must return them in request
        // order; more responses than calls would index past the array.
        var i = 0
        val responses = ArrayList<TapResponse<*>>()
        for (responseItem in multiResponse.responses) {
            val responseWrap = TapResponse<Any>(responseItem.response.status.toByte(), responseItem.response.data, null)
            // Only successful items get the call's decoder and are cached; failed items keep their
            // raw bytes so a cached error never replaces a good value.
            if(responseWrap.isSuccessful) {
                val call = calls[i]
                @Suppress("UNCHECKED_CAST")
                val request = call.request() as TapRequest<Any, Any>
                responseWrap.setDecoder(request.definition.responseBodyConverter)
                cache.add(request, responseWrap)
                responses.add(responseWrap)
            } else {
                responses.add(responseWrap)
            }
            i++
        }
        return responses
    }

    /**
     * Change password of the current group with new password.
     *
     * @param newPassword
     * @return
     */
    @Throws(Throwable::class)
    fun changePassword(newPassword: String): TapResponse<Unit> {
        // The current group id is read from the device first, so this needs an active connection.
        val groupId = service.gartaria.getCurrentGroupId().execute().body()
        return changePassword(newPassword, groupId)
    }


    /**
     * Change password for a given group id. The password is hashed first when the
     * security options require it.
     *
     * @param newPassword
     * @PreCondition should only been run from a connected devices
     * @return
     */
    @Throws(Throwable::class)
    fun changePassword(newPassword: String, groupId: UInt): TapResponse<Unit> {
        val lockInfo = service.gartaria.getSecurityOptions().execute().body()

        // When the security options require hashing, the device stores a 16-byte key instead of
        // the plain password.
        if (lockInfo.hashPassword) {
            val hashPassword = KeoComCrypto.GartaRia_Session_Password_Hash(newPassword)
            // Any other hash length is a local error and no request is sent.
            if (hashPassword.size != 16) {
                throw InternalError(
                        "Password hash should be 16 bytes length. Found " + hashPassword.size)
            }
            return service.group.changePasswordKey(groupId, hashPassword).execute()
        } else {
            return service.group.changePassword(groupId, newPassword).execute()
        }
    }

    /**
     * Try to get the first available content. It checks for the call status. It tries to get the response from call1. If
     * the response code is 161 (not implemented) then it calls call2.
     *
     * @param call1
     * @param call2
     * @return
     */
    @Throws(Throwable::class)
    fun <T> getFirstImplementedResource(call1: Call<T>, call2: Call<T>): T {
        // Code 161 means not implemented; only then is call2 tried, and any error from call2
        // propagates.
        try {
            return call1.get()
        } catch (err: ResponseError) {
            when (err.response.codeRet()) {
                161u -> return call2.get()
                else -> throw err
            }
        } catch (err: TapClientError) {
            // Some client errors wrap the response error, so the status code is also checked on
            // the cause.
            if (err.cause !is ResponseError) {
                throw err
            } else {
                val cause = err.cause as ResponseError
                when (cause.response.codeRet()) {
                    161u -> return call2.get()
                    else -> throw err
                }
            }
        }

    }

    /**
     * Check if the device requires a reboot.
     *
     * @return true if a reboot is required, else false
     */
    val isRebootRequired: Boolean
        get() = this.lwm2m.rebootRequired

    /**
     * Sends a reboot command to the device.
     */
    @Throws(TapClientError::class, DeviceClientException::class, DeviceResponseError::class)
    fun reboot() {
        // The cache and auth state are cleared only after the device accepts the reboot; a failed
        // command leaves them as they were.
        service.device.reboot().execute().successful()
        // Cached values may no longer hold after a reboot, so the call runner is reset.
        lwm2m.reset()
        clearAuthState()
    }

    /**
     * Sends a factory reset command to the device.
     */
    @Throws(TapClientError::class, DeviceClientException::class, DeviceResponseError::class)
    fun factoryReset() {
        // A factory reset also resets settings, so the cache and login state are discarded once
        // the command succeeds.
        service.device.factoryReset().execute().successful()
        lwm2m.reset()
        clearAuthState()
    }

    fun clearAuthState() {
        // Setting null makes getAuthState report anonymous and logged out again; listeners are not
        // notified.
        this.authState = null
    }

    companion object {
        private const val TAG = "Device"

        @JvmStatic
        fun fromProtocol(protocol: ComProtocol): GartaRiaDevice {
            val client = TapClient(protocol)
            return fromClient(client)
        }

        /**
         * Init a device from client.
         *
         * @param client
         * @return
         */
        @JvmStatic
        fun fromClient(client: TapClient): GartaRiaDevice {
            // One call runner is shared by the services and the device, so they use the same
            // client and cache.
            val cache = ServiceCallRunner(client)
            val serviceContext = TapServiceContext(cache)
            return GartaRiaDevice(GartaRiaDeviceServices.create(serviceContext), cache)
        }
    }


    inner class Meta : HashMap<String, Any>()
}
