/*
 * Declares the device's MQTT settings as a table of request definitions in the nested object R,
 * and wraps each one in a pair of methods. Most settings have a GET definition that returns an
 * ASCII string and takes no input, and a PUT definition that takes a string and returns nothing.
 * The broker certificate has only a PUT, which carries raw bytes. Each setting gets a method
 * ending in Request, which calls resolveParameters on its R entry to build a TapRequest, and a
 * method of the same name without that suffix, which hands the request to
 * context.serviceCallRunner.toCall to get a TapCall. The class keeps no state of its own beyond
 * the context.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Each instance holds only the context. Its public methods build a fresh request on every call
 * from the shared definitions in R, so several instances can share those definitions.
 */
class MqttService(val context: TapServiceContext) {

    /**
     * Holds one definition per operation. The getter and setter of a setting reuse the same two
     * path strings and the same dotted key string, so changing a path means changing it in both
     * entries.
     */
    object R {
        /**
         * In an object, JvmField exposes each definition to Java callers as a static field of R
         * rather than through a getter.
         */
        @JvmField
        val getClientId = TapRequestDefinition
            .create<String, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//52", "/mqtt/client-id", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.clientId"
            )

        /**
         * createWithEmptyResponse is given Unit as the response type and String as the input type.
         * That is the reverse of the getter, so the methods below return TapRequest<Unit, String>.
         */
        @JvmField
        val putClientId = TapRequestDefinition
            .createWithEmptyResponse<Unit, String>(
                TapRequestFrame.MethodType.PUT, "/1024//52", "/mqtt/client-id", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.clientId"
            )

        @JvmField
        val getUsername = TapRequestDefinition
            .create<String, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//53", "/mqtt/username", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.username"
            )

        @JvmField
        val putUsername = TapRequestDefinition
            .createWithEmptyResponse<Unit, String>(
                TapRequestFrame.MethodType.PUT, "/1024//53", "/mqtt/username", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.username"
            )

        @JvmField
        val getBrokerHostname = TapRequestDefinition
            .create<String, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//50", "/mqtt/broker-hostname", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.brokerHostname"
            )

        @JvmField
        val putBrokerHostname = TapRequestDefinition
            .createWithEmptyResponse<Unit, String>(
                TapRequestFrame.MethodType.PUT, "/1024//50", "/mqtt/broker-hostname", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.brokerHostname"
            )

        /**
         * The port is typed as String, not as a number, and uses the same ASCII converter as the
         * other text settings.
         */
        @JvmField
        val getBrokerPort = TapRequestDefinition
            .create<String, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//51", "/mqtt/broker-port", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.brokerPort"
            )

        @JvmField
        val putBrokerPort = TapRequestDefinition
            .createWithEmptyResponse<Unit, String>(
                TapRequestFrame.MethodType.PUT, "/1024//51", "/mqtt/broker-port", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.brokerPort"
            )

        /**
         * The password uses the same ASCII GET and PUT pattern as the other settings, so its
         * getter returns the stored value as a String.
         */
        @JvmField
        val getPassword = TapRequestDefinition
            .create<String, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//54", "/mqtt/password", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.password"
            )

        @JvmField
        val putPassword = TapRequestDefinition
            .createWithEmptyResponse<Unit, String>(
                TapRequestFrame.MethodType.PUT, "/1024//54", "/mqtt/password", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.password"
            )

        @JvmField
        val getRelayNetKey = TapRequestDefinition
            .create<String, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//55", "/mqtt/relay-net-key", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.relayNetKey"
            )

        @JvmField
        val putRelayNetKey = TapRequestDefinition
            .createWithEmptyResponse<Unit, String>(
                TapRequestFrame.MethodType.PUT, "/1024//55", "/mqtt/relay-net-key", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.relayNetKey"
            )

        /**
         * The broker certificate is the only write-only setting here. It is the only definition
         * that uses ConverterMapping.bytes, so its input type is ByteArray rather than String.
         */
        @JvmField
        val putBrokerCertificate = TapRequestDefinition
            .createWithEmptyResponse<Unit, ByteArray>(
                TapRequestFrame.MethodType.PUT, "/1024//57", "/mqtt/broker-certificate", ConverterMapping.bytes, false, false,
                "wireless.protocols.mqtt.brokerCertificate"
            )

        /**
         * This getter passes null as the last argument where most other definitions pass a dotted
         * key string.
         */
        @JvmField
        val getTopicPrefix = TapRequestDefinition
            .create<String, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//58", "/mqtt/topic-prefix", ConverterMapping.ascii, false, false, null
            )

        @JvmField
        val putTopicPrefix = TapRequestDefinition
            .createWithEmptyResponse<Unit, String>(
                TapRequestFrame.MethodType.PUT, "/1024//58", "/mqtt/topic-prefix", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.topicPrefix"
            )

        @JvmField
        val getRequestTopic = TapRequestDefinition
            .create<String, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//58", "/mqtt/request-topic", ConverterMapping.ascii, false, false, null
            )

        @JvmField
        val putRequestTopic = TapRequestDefinition
            .createWithEmptyResponse<Unit, String>(
                TapRequestFrame.MethodType.PUT, "/1024//58", "/mqtt/request-topic", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.requestTopic"
            )

        @JvmField
        val getResponseTopic = TapRequestDefinition
            .create<String, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//59", "/mqtt/response-topic", ConverterMapping.ascii, false, false, null
            )

        @JvmField
        val putResponseTopic = TapRequestDefinition
            .createWithEmptyResponse<Unit, String>(
                TapRequestFrame.MethodType.PUT, "/1024//59", "/mqtt/response-topic", ConverterMapping.ascii, false, false,
                "wireless.protocols.mqtt.responseTopic"
            )
    }

    /**
     * MQTT client id.
     */
    @RequiredTapVersion(min = "1.86")
    fun getClientId(): TapCall<String, Unit> {
        // Delegates request building to getClientIdRequest. The call and the bare request
        // therefore always come from the same R.getClientId definition.
        return context.serviceCallRunner.toCall(
            getClientIdRequest()
        )
    }

    /**
     * MQTT client id.
     */
    fun getClientIdRequest(): TapRequest<String, Unit> {
        // resolveParameters takes no argument here because this definition's input type is Unit.
        return R.getClientId.resolveParameters()
    }


    /**
     * MQTT client id.
     * @param url new value
     */
    @RequiredTapVersion(min = "1.86")
    fun putClientId(
        url: String
    ): TapCall<Unit, String> {
        // The RequiredTapVersion annotation sits on this call-producing method only;
        // putClientIdRequest has none.
        return context.serviceCallRunner.toCall(
            putClientIdRequest(url)
        )
    }

    /**
     * MQTT client id.
     * @param url new value
     */
    fun putClientIdRequest(url: String): TapRequest<Unit, String> {
        // The String passed in becomes the request input and is encoded through the ASCII
        // converter set in R.putClientId.
        return R.putClientId.resolveParameters(url)
    }

    /**
     * MQTT username
     */
    @RequiredTapVersion(min = "1.86")
    @Deprecated("getUsername is deprecated")
    fun getUsername(): TapCall<String, Unit> {
        // The Deprecated mark gives a compile-time warning on this method only. putUsername and
        // getUsernameRequest are not marked and keep working.
        return context.serviceCallRunner.toCall(
            getUsernameRequest()
        )
    }

    /**
     * MQTT username
     */
    fun getUsernameRequest(): TapRequest<String, Unit> {
        // Builds the same kind of request that getUsername wraps, from the same R.getUsername
        // definition.
        return R.getUsername.resolveParameters()
    }


    /**
     * MQTT username
     * @param url new value
     */
    @RequiredTapVersion(min = "1.86")
    fun putUsername(
        url: String
    ): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(
            putUsernameRequest(url)
        )
    }

    /**
     * MQTT username
     * @param url new value
     */
    fun putUsernameRequest(url: String): TapRequest<Unit, String> {
        return R.putUsername.resolveParameters(url)
    }

    /**
     * Hostname or IP address of the MQTT broker.
     */
    @RequiredTapVersion(min = "1.0")
    fun getBrokerHostname(): TapCall<String, Unit> {
        // The broker settings require version 1.0, lower than the 1.86 required by the client id
        // and username methods.
        return context.serviceCallRunner.toCall(
            getBrokerHostnameRequest()
        )
    }

    /**
     * Hostname or IP address of the MQTT broker.
     */
    fun getBrokerHostnameRequest(): TapRequest<String, Unit> {
        return R.getBrokerHostname.resolveParameters()
    }


    /**
     * Hostname or IP address of the MQTT broker.
     * @param url new value
     */
    @RequiredTapVersion(min = "1.0")
    fun putBrokerHostname(
        url: String
    ): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(
            putBrokerHostnameRequest(url)
        )
    }

    /**
     * Hostname or IP address of the MQTT broker.
     * @param url new value
     */
    fun putBrokerHostnameRequest(url: String): TapRequest<Unit, String> {
        // Each call resolves a new TapRequest from the shared definition; nothing is cached
        // between calls.
        return R.putBrokerHostname.resolveParameters(url)
    }

    /**
     * MQTT broker port (ASCII coded string of decimal value)
     */
    @RequiredTapVersion(min = "1.0")
    fun getBrokerPort(): TapCall<String, Unit> {
        // The value comes back as text. For example, a device holding port 1883 returns the string
        // "1883", and the caller must parse it to get a number.
        return context.serviceCallRunner.toCall(
            getBrokerPortRequest()
        )
    }

    /**
     * MQTT broker port (ASCII coded string of decimal value)
     */
    fun getBrokerPortRequest(): TapRequest<String, Unit> {
        return R.getBrokerPort.resolveParameters()
    }


    /**
     * MQTT broker port (ASCII coded string of decimal value)
     * @param url new value
     */
    @RequiredTapVersion(min = "1.0")
    fun putBrokerPort(
        url: String
    ): TapCall<Unit, String> {
        // The caller must format the port as a decimal string first, for example 1883.toString()
        // gives "1883".
        return context.serviceCallRunner.toCall(
            putBrokerPortRequest(url)
        )
    }

    /**
     * MQTT broker port (ASCII coded string of decimal value)
     * @param url new value
     */
    fun putBrokerPortRequest(url: String): TapRequest<Unit, String> {
        return R.putBrokerPort.resolveParameters(url)
    }

    /**
     * MQTT password
     */
    @RequiredTapVersion(min = "1.0")
    fun getPassword(): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(
            getPasswordRequest()
        )
    }

    /**
     * MQTT password
     */
    fun getPasswordRequest(): TapRequest<String, Unit> {
        return R.getPassword.resolveParameters()
    }


    /**
     * MQTT password
     * @param url new value
     */
    @RequiredTapVersion(min = "1.0")
    fun putPassword(
        url: String
    ): TapCall<Unit, String> {
        // The new password is sent as a String through the same ASCII converter as the other text
        // settings.
        return context.serviceCallRunner.toCall(
            putPasswordRequest(url)
        )
    }

    /**
     * MQTT password
     * @param url new value
     */
    fun putPasswordRequest(url: String): TapRequest<Unit, String> {
        return R.putPassword.resolveParameters(url)
    }

    /**
     * MQTT relay net key
     */
    @RequiredTapVersion(min = "1.0")
    fun getRelayNetKey(): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(
            getRelayNetKeyRequest()
        )
    }

    /**
     * MQTT relay net key
     */
    fun getRelayNetKeyRequest(): TapRequest<String, Unit> {
        return R.getRelayNetKey.resolveParameters()
    }


    /**
     * MQTT relay net key
     * @param netkey new value
     */
    @RequiredTapVersion(min = "1.0")
    fun putRelayNetKey(
        netkey: String
    ): TapCall<Unit, String> {
        // Unlike most setters here, the parameter is named netkey. It is still passed unchanged to
        // putRelayNetKeyRequest.
        return context.serviceCallRunner.toCall(
            putRelayNetKeyRequest(netkey)
        )
    }

    /**
     * MQTT relay net key
     * @param netkey new value
     */
    fun putRelayNetKeyRequest(netkey: String): TapRequest<Unit, String> {
        return R.putRelayNetKey.resolveParameters(netkey)
    }

    /**
     * Load the MQTT broker certificate
     * @param value certificate bytes
     */
    @RequiredTapVersion(min = "1.86")
    fun putBrokerCertificate(
        value: ByteArray
    ): TapCall<Unit, ByteArray> {
        // Returns TapCall<Unit, ByteArray>: the call carries the certificate bytes as input and
        // expects an empty response.
        return context.serviceCallRunner.toCall(
            putBrokerCertificateRequest(value)
        )
    }

    /**
     * Load the MQTT broker certificate
     * @param value certificate bytes
     */
    fun putBrokerCertificateRequest(value: ByteArray): TapRequest<Unit, ByteArray> {
        // The ByteArray is passed to resolveParameters and then converted by the bytes converter
        // of R.putBrokerCertificate.
        return R.putBrokerCertificate.resolveParameters(value)
    }

    /**
     * MQTT topic prefix
     */
    @RequiredTapVersion(min = "1.86")
    fun getTopicPrefix(

    ): TapCall<String, Unit> {
        // The trailing comma after the argument is allowed by Kotlin and changes nothing.
        return context.serviceCallRunner.toCall(
            getTopicPrefixRequest(),
        )
    }

    /**
     * MQTT topic prefix
     */
    fun getTopicPrefixRequest(): TapRequest<String, Unit> {
        // Resolves the topic-prefix definition, which takes no input and yields a String.
        return R.getTopicPrefix.resolveParameters()
    }
    /**
     * MQTT topic prefix
     *
     * @param topicPrefix new value
     */
    @RequiredTapVersion(min = "1.86")
    fun putTopicPrefix(
        topicPrefix: String,
    ): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(
            putTopicPrefixRequest(topicPrefix)
        )
    }

    /**
     *
     * @param topicPrefix new value
     */
    fun putTopicPrefixRequest(
        topicPrefix: String,
    ): TapRequest<Unit, String> {
        // The setter's definition carries the topicPrefix key string, while the matching getter
        // definition carries null.
        return R.putTopicPrefix.resolveParameters(topicPrefix)
    }
    /**
     * MQTT request topic
     */
    @RequiredTapVersion(min = "1.86")
    fun getRequestTopic(

    ): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(
            getRequestTopicRequest(),
        )
    }

    /**
     * MQTT request topic
     */
    fun getRequestTopicRequest(): TapRequest<String, Unit> {
        // Resolves R.getRequestTopic with no arguments, in the same way as the other getters.
        return R.getRequestTopic.resolveParameters()
    }
    /**
     * MQTT request topic
     *
     * @param topic new value
     */
    @RequiredTapVersion(min = "1.86")
    fun putRequestTopic(
        topic: String,
    ): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(
            putRequestTopicRequest(topic)
        )
    }

    /**
     *
     * @param topic new value
     */
    fun putRequestTopicRequest(
        topic: String,
    ): TapRequest<Unit, String> {
        // The topic string is passed as the only input of R.putRequestTopic.
        return R.putRequestTopic.resolveParameters(topic)
    }
    /**
     * MQTT response topic
     */
    @RequiredTapVersion(min = "1.107")
    fun getResponseTopic(

    ): TapCall<String, Unit> {
        // The response-topic methods require version 1.107, higher than the 1.86 required by the
        // request-topic and topic-prefix methods.
        return context.serviceCallRunner.toCall(
            getResponseTopicRequest(),
        )
    }

    /**
     * MQTT response topic
     */
    fun getResponseTopicRequest(): TapRequest<String, Unit> {
        // Builds the bare request without a version annotation, so any version check attached to
        // getResponseTopic does not apply through this path.
        return R.getResponseTopic.resolveParameters()
    }
    /**
     * MQTT response topic
     *
     * @param topic new value
     */
    @RequiredTapVersion(min = "1.107")
    fun putResponseTopic(
        topic: String,
    ): TapCall<Unit, String> {
        // Wraps the request from putResponseTopicRequest, so the call and the bare request share
        // one definition.
        return context.serviceCallRunner.toCall(
            putResponseTopicRequest(topic)
        )
    }

    /**
     *
     * @param topic new value
     */
    fun putResponseTopicRequest(
        topic: String,
    ): TapRequest<Unit, String> {
        // The topic string becomes the PUT input for R.putResponseTopic, which expects an empty
        // response.
        return R.putResponseTopic.resolveParameters(topic)
    }
}
