/*
 * Exchanges requests and responses with a device over one active ComProtocol, chosen from a
 * registry that holds one protocol per HostProtocol type. A TapRequestFrame goes through send.
 * With encryption off, executeRequest serializes it, pushes the bytes through the protocol and
 * decodes the reply. With encryption on, it is wrapped in a counted TapEncryptedFrame, encrypted
 * and carried as the payload of a plain request to ID_CRYPTED_COM_SEND_RECEIVE. Connection-status
 * and error events from the active protocol are re-broadcast to the client's own listener lists,
 * and setComProtocol moves that wiring when the protocol changes. setCryptoKey sets the
 * algorithm's key and restarts the frame counter.
 */
package com.gartaria.android.communication.client.impl

import android.content.Context
import android.util.Log

import com.gartaria.android.communication.client.impl.converter.AesCBC128Converter
import com.gartaria.android.communication.client.impl.converter.TapClientRequestConverter
import com.gartaria.android.communication.client.impl.converter.TapClientResponseConverter
import com.gartaria.android.communication.client.impl.converter.readApduResponse
import com.gartaria.android.communication.client.impl.converter.readTapEncryptedFrame
import com.gartaria.android.communication.client.impl.converter.readTapResponseFrame
import com.gartaria.android.communication.client.impl.converter.writeTapEncryptedFrame
import com.gartaria.android.communication.client.impl.converter.writeTapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.get
import com.gartaria.android.communication.client.impl.model.isSuccessful
import com.gartaria.android.communication.client.impl.model.toLogString
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.protocol.ConnectionState
import com.gartaria.android.communication.client.impl.protocol.HostProtocol
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory
import com.gartaria.android.core.algo.apdu.APDUStatusCode
import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.core.util.Helper
import com.gartaria.android.core.util.ListenerList

import java.util.Date
import java.util.HashMap

/**
 * Path of the plain request that carries encrypted frames; _encryptedCommand sends every encrypted
 * command to this path.
 */
val ID_CRYPTED_COM_SEND_RECEIVE = "/1024//48"

@ExperimentalUnsignedTypes
class TapClient(
    protocol: ComProtocol
) :
    TapClientInterface {


    /**
     * Holds the encryption flag. enableEncryption switches it, and shouldEncryptCommand and
     * isEncryptionEnabled read it.
     */
    inner class Options {
        var encryption: Boolean = false
    }

    /**
     * Milliseconds since the epoch, stamped by request(data) before the size check, so an
     * oversized request that throws still updates it.
     */
    var lastSendTime: Long? = null

    private var protocol: ComProtocol? = null


    /**
     * request(data) accepts only sizes strictly below this: 249 bytes are sent, and 250 bytes
     * throw requestMaxSizeError.
     */
    private val maximumFrameLength = 250

    /**
     * Paths matched against header.path.toLogString() in shouldEncryptCommand; requests to these
     * paths go in plain even while encryption is on.
     */
    private val unencryptedCommands: Array<out String> = arrayOf(
        "/1024//4"
    )

    /**
     * Keyed by protocol type, so registering a second protocol of the same type replaces the first
     * one.
     */
    private val mAvailableProtocols: MutableMap<HostProtocol, ComProtocol> = HashMap()

    /**
     * Counter written into each TapEncryptedFrame. _encryptedCommand advances it once per
     * encrypted command, and setCryptoKey resets it to 0. As a UInt it wraps from 4294967295 back
     * to 0.
     */
    var frameCounter: UInt = 0u
        get() = field
        set(counter) {
            field = counter
        }

    private val _options = Options()

    /**
     * Client-level subscribers. They receive events relayed from the active protocol, plus the one
     * synthetic change that setComProtocol reports on a switch.
     */
    private val onConnectionStatusChangeListeners:
            ListenerList<ComProtocol.OnConnectionStatusChangeListener> = ListenerList()

    /**
     * A single bridge instance attached to whichever protocol is active. It is kept as a field
     * because setComProtocol must remove this exact instance from the old protocol.
     */
    private val onConnectionStatusChangeListener = object:ComProtocol.OnConnectionStatusChangeListener {
        override fun onConnectionStatusChange(newState: ConnectionState, oldState: ConnectionState?) {
            Log.d(TAG, "onConnectionStatusChange() Status changed from " + oldState + " to " + newState)
            onConnectionStatusChangeListeners.notifyListeners(object : ListenerList.CallAdapter<ComProtocol.OnConnectionStatusChangeListener> {
                override fun adapt(listener: ComProtocol.OnConnectionStatusChangeListener) {
                    listener.onConnectionStatusChange(newState, oldState)
                }
            })
        }
    }

    private val onProtocolErrorListeners = ListenerList<OnProtocolErrorListener>()

    /**
     * Bridge from the active protocol's errors to onProtocolErrorListeners, attached and detached
     * together with the status bridge.
     */
    private val onProtocolErrorListener = object: ComProtocol.OnErrorListener {
        override fun onError(protocolError: Throwable?) {
            onProtocolErrorListeners
                .notifyListeners(object : ListenerList.CallAdapter<OnProtocolErrorListener> {
                    override fun adapt(listener: OnProtocolErrorListener) {
                        // The !! requires the protocol to report a non-null error; a null one
                        // throws NullPointerException while notifying.
                        listener.onProtocolError(protocolError!!)
                    }
                })
        }
    }

    private val onProtocolChangeListeners = ListenerList<OnProtocolChangeListener>()

    private val tapClientRequestConverter = TapClientRequestConverter()
    private val tapClientResponseConverter = TapClientResponseConverter()

    /**
     * Set to AesCBC128Converter by init; setEncryptionAlgo replaces it. It encrypts and decrypts
     * in _encryptedCommand and receives the key in setCryptoKey.
     */
    private var _encryptionAlgo: EncryptionAlgo? = null

    fun getEncryptionAlgo(): EncryptionAlgo? {
        return _encryptionAlgo
    }

    fun setEncryptionAlgo(algo: EncryptionAlgo) {
        _encryptionAlgo = algo
    }

    /**
     * Reflects only the flag; it does not tell whether a key has been set.
     */
    val isEncryptionEnabled: Boolean get() = _options.encryption

    /**
     * Returns the map's live values view, so later registrations show up in it.
     */
    val comProtocols: Collection<ComProtocol>
        get() = mAvailableProtocols.values

    /**
     * Raw byte path with no framing or encryption. It needs an active protocol, stamps
     * lastSendTime and returns the protocol's reply bytes unchanged.
     */
    @Throws(Exception::class)
    override fun request(data: ByteArray): ByteArray {
        if (protocol == null) {
            throw IllegalStateException("No protocol");
        }
        lastSendTime = Date().time
        if (data.size < maximumFrameLength) {
            return protocol!!.send(data)
        } else {
            throw TapClientError.requestMaxSizeError(maximumFrameLength, data)
        }
    }

    /**
     * Delegates to send, so the connection check and the encryption rules apply to interface
     * callers too.
     */
    override fun request(request: TapRequestFrame): TapResponseFrame {
        return send(request)
    }

    /**
     * Plain framed exchange: encode the frame, send the bytes through request(data), then decode
     * the reply. Encoding and decoding failures are wrapped in TapClientError; exceptions from
     * request(data) itself, such as the size error or protocol failures, propagate as thrown.
     */
    @Throws(TapClientError::class)
    fun executeRequest(request: TapRequestFrame): TapResponseFrame {
        val dataIn: ByteArray
        try {
            dataIn = tapClientRequestConverter.encode(request)
        } catch (e: Exception) {
            Log.e(TAG, "Error while encoding request: " + e.message, e)
            throw TapClientError.cannotEncodTapRequestFrame(e, request)
        }
        val dataOut = request(dataIn)
        try {
            return tapClientResponseConverter.decode(dataOut)
        } catch (ex: Throwable) {
            throw TapClientError.cannotDecodeResponseError(ex, request)
        }
    }

    /**
     * Serializes the frame, wraps it with the current counter and its length, encrypts the whole
     * wrapper, and sends it through _command as a plain request. The reply's data is decrypted,
     * parsed as a TapEncryptedFrame, its payload parsed as an APDU response, and the APDU data
     * parsed as the final TapResponseFrame.
     */
    fun _encryptedCommand(tapRequestFrame: TapRequestFrame): TapResponseFrame {
        if (_encryptionAlgo == null) {
            throw IllegalStateException("Encryption algo has not been specified yet")
        }
        val gartariaFrame = TapStreamWriter().writeTapRequestFrame(tapRequestFrame).toBytes()
        // The value is read before incrementing. After setCryptoKey the first frame carries 0 and
        // the next carries 1, and the counter stays advanced even if the exchange below fails.
        val frameCounter = this.frameCounter
        this.frameCounter = frameCounter + 1u
        val encryptedFrameModel = TapEncryptedFrame(
            frameCounter,
            gartariaFrame.size.toUInt(),
            gartariaFrame,
            ByteArray(0)
        )
        // The serialized wrapper, not the bare frame, is what gets encrypted, so the counter and
        // length travel inside the ciphertext.
        val encryptedFrameWrapper = TapStreamWriter().writeTapEncryptedFrame(encryptedFrameModel).toBytes()
        val encryptedFrame = _encryptionAlgo!!.encode(encryptedFrameWrapper)
        val encryptedComCommand =
            TapRequestFrame.get(ID_CRYPTED_COM_SEND_RECEIVE, encryptedFrame)
        // _command sends in plain, so the carrier request is not encrypted a second time.
        val encryptedWrapperResponse = _command(encryptedComCommand)
        Log.v(TAG, "encrypted frame: $encryptedWrapperResponse")
        if (!encryptedWrapperResponse.isSuccessful()) {
            throw TapClientError.encryptedRequestFailed(encryptedWrapperResponse, tapRequestFrame)
        }
        val encryptedFrameContent = _encryptionAlgo!!.decode(encryptedWrapperResponse.data)
        Log.v(
            TAG,
            "Decrypted frame value: " + Helper.ByteArrayToHexString(encryptedFrameContent)
        )
        val encryptedResponseModel = TapStreamReader(encryptedFrameContent).readTapEncryptedFrame()
        val payloadContent = encryptedResponseModel.payload
        val apduResponse = TapStreamReader(payloadContent).readApduResponse()
        // 0x9000 is the APDU success status
        if (apduResponse.status != APDUStatusCode.SUCCESSFUL.toUInt()) {
            // A non-success APDU status is only logged; parsing continues with whatever data the
            // APDU carries.
            Log.w(TAG, "Apdu error status: " + apduResponse.status)
        }
        val data = apduResponse.data
        return TapStreamReader(data).readTapResponseFrame()
    }

    /**
     * Writes bytes straight to the protocol, skipping the size limit, lastSendTime and any framing
     * or reply handling.
     */
    fun write(data: ByteArray) {
        if (protocol == null) {
            throw IllegalStateException("No protocol")
        }
        protocol!!.write(data)
    }

    /**
     * Ecriture encrypte si encoding ON en control stream
     */
    fun send(tapRequestFrame: TapRequestFrame): TapResponseFrame {
        // isConnected is true only when the active protocol reports CONNECTED; otherwise nothing
        // is encoded or sent.
        if (!isConnected) {
            throw TapClientError("Trying to execute command but device is not connected")
        }
        val tapResponseFrame: TapResponseFrame
        if (shouldEncryptCommand(tapRequestFrame)) {
            Log.i(
                TAG,
                "Executing command (will be encrypted): " + tapRequestFrame.toLogString()
            )
            // On the encrypted path a TapClientError is rethrown as is, and any other Exception
            // becomes unexpectedError with it as the cause. The plain path below does no such
            // wrapping.
            try {
                tapResponseFrame = _encryptedCommand(tapRequestFrame)
            } catch (e: Exception) {
                if (e !is TapClientError) {
                    throw TapClientError.unexpectedError(e)
                }
                throw e
            }
        } else {
            tapResponseFrame = _command(tapRequestFrame)
        }
        return tapResponseFrame
    }

    /**
     * With encryption on, a frame whose path logs as "/1024//4" returns false and any other path
     * returns true. With encryption off the result is false for every frame.
     */
    fun shouldEncryptCommand(command: TapRequestFrame): Boolean {
        val cmdPath = command.header.path.toLogString()
        return _options.encryption && !unencryptedCommands.contains(cmdPath)
    }

    /**
     * Plain path shared by send and _encryptedCommand. It adds debug logging around
     * executeRequest.
     */
    private fun _command(tapRequestFrame: TapRequestFrame): TapResponseFrame {
        Log.d(TAG, "Executing tap request: " + tapRequestFrame.toLogString() + "...")
        val tapResponseFrame = executeRequest(tapRequestFrame)
        Log.d(
            TAG,
            "Tap request " + tapRequestFrame.toLogString() + " response => " + tapResponseFrame
        )
        return tapResponseFrame
    }

    @JvmOverloads
    fun addOnConnectionStatusChangeListener(
        listener: ComProtocol.OnConnectionStatusChangeListener,
        noDuplicate: Boolean = false
    ): TapClient {
        if (noDuplicate && onConnectionStatusChangeListeners.contains(listener)) {
            return this
        }
        onConnectionStatusChangeListeners.add(listener)
        return this
    }

    fun removeOnConnectionStatusChangeListener(listener: ComProtocol.OnConnectionStatusChangeListener): Boolean {
        return onConnectionStatusChangeListeners.remove(listener)
    }

    fun addOnProtocolChangeListener(listener: OnProtocolChangeListener): TapClient {
        onProtocolChangeListeners.add(listener)
        return this
    }

    fun removeOnProtocolChangeListener(listener: OnProtocolChangeListener): Boolean {
        return onProtocolChangeListeners.remove(listener)
    }

    /**
     * The old status is captured before detaching, and the bridges are removed before disconnect
     * so the old protocol's disconnect event does not reach client listeners. A disconnect failure
     * is logged, not thrown. The same instance, compared with ==, returns early with no
     * notifications. The new protocol is also registered in the map, replacing any entry of its
     * type.
     */
    fun setComProtocol(newProtocol: ComProtocol): TapClient {
        val oldProtocol = protocol
        val oldStatus = oldProtocol?.connectionStatus
        if (oldProtocol != null) {
            if (oldProtocol == newProtocol) {
                Log.d(TAG, "setComProtocol called with same protocol. Skip.")
                return this
            }
            oldProtocol.removeOnConnectionStatusChangeListener(onConnectionStatusChangeListener)
            oldProtocol.removeOnErrorListener(onProtocolErrorListener)
            try {
                oldProtocol.disconnect()
            } catch (e: Exception) {
                Log.e(TAG, "Cannot disconnect previous protocol: ", e)
            }
        }
        protocol = newProtocol
        addComProtocol(newProtocol)
        if (protocol != null) {
            protocol!!.addOnConnectionStatusChangeListener(onConnectionStatusChangeListener)
            protocol!!.addOnErrorListener(onProtocolErrorListener)
            // Because the old protocol's events were detached, a status difference between the two
            // protocols is reported here as one synthetic change, from the old status (as it was
            // before the switch) to the new one.
            if (oldProtocol != null && oldStatus != protocol!!.connectionStatus) {
                onConnectionStatusChangeListeners
                    .notifyListeners(object : ListenerList.CallAdapter<ComProtocol.OnConnectionStatusChangeListener> {
                        override fun adapt(listener: ComProtocol.OnConnectionStatusChangeListener) {
                            listener.onConnectionStatusChange(
                                newProtocol.connectionStatus,
                                oldStatus
                            )
                        }
                    })
            }
        }
        // On the call made from init, oldProtocol is null and no listener has been added yet.
        onProtocolChangeListeners
            .notifyListeners(object : ListenerList.CallAdapter<OnProtocolChangeListener> {
                override fun adapt(listener: OnProtocolChangeListener) {
                    listener.onProtocolChange(protocol, oldProtocol)
                }
            })
        return this
    }

    /**
     * Only registers the protocol under its type; the active protocol stays unchanged until
     * setComProtocol or useComProtocol.
     */
    @Synchronized
    fun addComProtocol(comProtocol: ComProtocol): TapClient {
        val type = comProtocol.type
        mAvailableProtocols[type] = comProtocol
        return this
    }

    /**
     * Creates the protocol with the factory and stores it under factory.type, not the created
     * protocol's type. It does not activate it.
     */
    fun addComProtocol(context: Context, factory: ProtocolFactory<*>): TapClient {
        Log.d(TAG, "AddConnectionInfo() " + factory.type)
        val type = factory.type
        val protocol = factory.create(context)
        mAvailableProtocols[type] = protocol
        return this
    }

    /**
     * The !! throws NullPointerException for an unregistered type; hasAvailableProtocol can check
     * first.
     */
    fun getComProtocol(protocol: HostProtocol): ComProtocol {
        return mAvailableProtocols[protocol]!!
    }

    /**
     * An already active instance returns at once, without logging. An unregistered type throws
     * IllegalArgumentException. Otherwise the switch goes through setComProtocol, which
     * disconnects the previous protocol.
     */
    fun useComProtocol(type: HostProtocol): TapClient {
        val newProtocol = mAvailableProtocols[type]
        if (newProtocol != null && protocol != null && protocol == newProtocol) {
            return this
        }
        Log.d(TAG, "Changing connection protocol: $type ...")
        if (newProtocol == null) {
            throw IllegalArgumentException("Unknown connection info for: $type")
        }
        setComProtocol(newProtocol)
        Log.d(TAG, "Now connected with protocol: $newProtocol")
        return this
    }

    /**
     * Does nothing without a protocol, and leaves the encryption flag and the frame counter
     * unchanged.
     */
    @Throws(Exception::class)
    override fun disconnect() {
        Log.d(TAG, "Disconnect")
        if (protocol != null) {
            protocol!!.disconnect()
        }
    }

    /**
     * Calling it while connected logs an error and returns without throwing or reconnecting.
     */
    @Throws(Exception::class)
    override fun connect() {
        Log.d(TAG, "connect")
        if (protocol == null) {
            throw IllegalStateException("Cannot connect without any specified protocol")
        }
        if (isConnected) {
            Log.e(TAG, "connect(): " + this + " is already connected. Disconnect first")
            return
        }
        if (protocol != null) {
            protocol!!.connect()
        }
    }

    /**
     * Turning encryption on needs an algorithm but does not check that a key has been set. Turning
     * it off has no precondition.
     */
    @Throws(TapClientError::class)
    override fun enableEncryption(active: Boolean) {
        if (active) {
            _startEncryption()
        } else {
            _stopEncryption()
        }
    }

    private fun _stopEncryption() {
        _options.encryption = false
    }

    private fun _startEncryption() {
        Log.d(TAG, "_startEncryption")
        if (_encryptionAlgo == null) {
            throw IllegalStateException("Crypto algo has not been specified yet")
        }
        _options.encryption = true
    }

    /**
     * Falls back to DISCONNECTED when there is no protocol or it reports a null status.
     */
    override val connectionState: ConnectionState
        get() = if (protocol != null && protocol!!.connectionStatus != null) {
            protocol!!.connectionStatus
        } else {
            ConnectionState.DISCONNECTED
        }
    override val isConnected: Boolean
        get() = (connectionState === ConnectionState.CONNECTED)
    val comProtocol: ComProtocol?
        get() = protocol

    fun hasAvailableProtocol(protocol: HostProtocol): Boolean {
        return mAvailableProtocols.containsKey(protocol)
    }

    fun addOnProtocolErrorListener(listener: OnProtocolErrorListener): TapClient {
        onProtocolErrorListeners.add(listener)
        return this
    }

    fun removeOnProtocolErrorListener(listener: OnProtocolErrorListener): Boolean {
        return onProtocolErrorListeners.remove(listener)
    }

    /**
     * The counter is reset first, so the next encrypted frame carries 0. The key goes through
     * ByteArrayHelper.pad with a length of 16 before the algorithm receives it.
     */
    fun setCryptoKey(cryptoKey: ByteArray) {
        this.frameCounter = 0u
        val finalCryptoKey = ByteArrayHelper.pad(cryptoKey, 16)
        _encryptionAlgo!!.setKey(finalCryptoKey)
    }

    /**
     * Both arguments are nullable; oldProtocol is null on the first set made from init.
     */
    interface OnProtocolChangeListener {
        fun onProtocolChange(newProtocol: ComProtocol?, oldProtocol: ComProtocol?)
    }

    interface OnProtocolErrorListener {
        fun onProtocolError(err: Throwable)
    }

    companion object {
        private const val TAG = "GartaRiaClient"
        @JvmStatic
        fun fromProtocol(protocol: ComProtocol): TapClient {
            return TapClient(protocol);
        }
    }

    /**
     * Kotlin runs property initializers in textual order before this block, so the listener lists
     * and bridges exist when setComProtocol runs. Any failure is turned into an InternalError,
     * which aborts construction. The AES algorithm is assigned only after the protocol is set.
     */
    init {
        try {
            setComProtocol(protocol)
        } catch (e: Exception) {
            Log.wtf(
                TAG,
                "Should not happen has there should not have previous protocol when LWM2M client is created",
                e
            )
            throw InternalError("WTF error: " + e.message)
        }
        _encryptionAlgo = AesCBC128Converter()
    }
}
