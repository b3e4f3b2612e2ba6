package com.gartaria.stubs.mqtt

import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient
import com.gartaria.android.communication.protocol.mqtt.relay.AnswerTopicBuilder
import com.gartaria.android.communication.protocol.mqtt.relay.MQTTRelayMessageEncoderDecoder

/**
 * Stand-in for a Tap on the MQTT relay (the device is not rebuilt): it subscribes on the broker to
 * the topic that MQTTProtocol publishes the device's frames on, answers each frame through its
 * MockProtocol mapping and publishes the answer, encoded the same way, on the device's COMMAND
 * topic.
 */
class MqttRelayTap(serverUri: String, serialNumber: String, netKey: String, private val mock: MockProtocol) {

    private val codec = MQTTRelayMessageEncoderDecoder()
    private val messageTopic = AnswerTopicBuilder(serialNumber, netKey).buildMessageTopic()
    private val client = GartaRiaMQTTClient(
        serverUri, "tap-$serialNumber",
        "GARTARIA_DEV/${serialNumber}_DEV/${MQTTRelayMessageEncoderDecoder.computeSubTopicKey(serialNumber, netKey)}/COMMAND"
    )

    fun start(): MqttRelayTap {
        client.connect().waitForCompletion()
        client.subscribe(messageTopic, 1) { _, message ->
            client.publish(codec.encode(mock.resolve(codec.decode(message.payload))), 1)
        }.waitForCompletion()
        return this
    }

    fun stop() {
        if (client.isConnected) client.disconnect().waitForCompletion()
        client.close()
    }
}
