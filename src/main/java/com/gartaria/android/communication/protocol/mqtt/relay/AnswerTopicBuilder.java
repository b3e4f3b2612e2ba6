package com.gartaria.android.communication.protocol.mqtt.relay;

/**
 * Topics of a device's MQTT relay, routed by its serial number and net key.
 */
public class AnswerTopicBuilder {

    private final String serialNumber;
    private final String netKey;

    public AnswerTopicBuilder(String serialNumber, String netKey) {
        this.serialNumber = serialNumber;
        this.netKey = netKey;
    }

    /**
     * Topic the relay's frames are published on for the device to answer.
     */
    public String buildMessageTopic() {
        // Gives GARTARIA_DEV/<serial>_DEV/<sub-topic key>/MESSAGE. The key changes with the net
        // key, so a publisher needs the same serial number and net key as the device.
        return "GARTARIA_DEV/" + serialNumber + "_DEV/"
                + MQTTRelayMessageEncoderDecoder.computeSubTopicKey(serialNumber, netKey) + "/MESSAGE";
    }
}
