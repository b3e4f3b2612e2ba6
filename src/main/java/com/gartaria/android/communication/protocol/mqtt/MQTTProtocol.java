/*
 * Paho's callback feeds incoming messages into a blocking queue, and read takes from that queue. A
 * send is therefore a publish in write, followed by read blocking until a message arrives or
 * runWithin's timeout interrupts it. A lost connection sets DISCONNECTED without disconnect, which
 * the base flags as unwanted, and reports a ConnectionException to the error listeners.
 */
package com.gartaria.android.communication.protocol.mqtt;

import android.util.Log;

import com.gartaria.android.communication.client.impl.protocol.AbstractComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ConnectionState;
import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.exception.ConnectionException;
import com.gartaria.android.communication.protocol.mqtt.relay.AnswerTopicBuilder;
import com.gartaria.android.core.converter.EncoderDecoder;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Carries Tap frames through an MQTT broker: each frame is encoded and published on the topic of
 * the topic response builder (the client's own topic without one), and the answer is the next
 * message that arrives on the subscribed topics, decoded.
 */
public class MQTTProtocol extends AbstractComProtocol {

    private static final String TAG = "MQTTProtocol";
    private static final int QOS = 1;

    private final GartaRiaMQTTClient client;
    private EncoderDecoder<byte[], byte[]> encodingAlgo;
    private AnswerTopicBuilder topicResponseBuilder;
    /**
     * Empty by default, in which case _connect subscribes to nothing.
     */
    private String[] topics = new String[0];
    /**
     * Unbounded and filled on Paho's callback thread. write clears it, read takes from it and
     * _disconnect empties it.
     */
    private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();

    public MQTTProtocol(GartaRiaMQTTClient client) {
        this.client = client;
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                Log.w(TAG, "Connection to " + getServerUri() + " lost: " + cause);
                // A read still blocked is not woken by this and ends only by its send timeout.
                setConnectionStatus(ConnectionState.DISCONNECTED);
                notifyError(new ConnectionException(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                try {
                    byte[] payload = message.getPayload();
                    // Decoded on arrival so that read returns plain bytes. A message that fails to
                    // decode is dropped and reported, so a waiting read keeps blocking.
                    answers.add(encodingAlgo != null ? encodingAlgo.decode(payload) : payload);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot decode message from " + topic + ": " + e.getMessage(), e);
                    notifyError(e);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    public void setEncodingAlgo(EncoderDecoder<byte[], byte[]> encodingAlgo) {
        this.encodingAlgo = encodingAlgo;
    }

    public void setTopicResponseBuilder(AnswerTopicBuilder topicResponseBuilder) {
        this.topicResponseBuilder = topicResponseBuilder;
    }

    /**
     * Topics the answers arrive on; they are subscribed on connect.
     */
    public void subscribeToTopics(String[] topics) {
        this.topics = topics;
    }

    public String getServerUri() {
        return client.getServerURI();
    }

    @Override
    protected void _connect() throws Exception {
        try {
            client.connect().waitForCompletion();
            if (topics.length > 0) {
                // Every topic gets QOS 1; for example, three topics give qos {1, 1, 1}.
                int[] qos = new int[topics.length];
                Arrays.fill(qos, QOS);
                client.subscribe(topics, qos).waitForCompletion();
            }
        } catch (MqttException e) {
            // Only MqttException is wrapped; other exceptions pass through runWithin unchanged.
            throw new ConnectionException(e);
        }
    }

    @Override
    protected void _disconnect() throws Exception {
        // Cleared even when the client is already disconnected, so no stale answer carries into
        // the next connection.
        answers.clear();
        if (client.isConnected()) {
            client.disconnect().waitForCompletion();
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        // An answer that came too late for the last request is not taken for this one's.
        answers.clear();
        byte[] payload = encodingAlgo != null ? encodingAlgo.encode(data) : data;
        // With a builder, the topic is built anew for each write. Without one, the client's own
        // topic is used, and publish connects first if needed.
        IMqttDeliveryToken token = topicResponseBuilder != null
                ? client.publish(topicResponseBuilder.buildMessageTopic(), payload, QOS, false)
                : client.publish(payload, QOS);
        // Blocks until the QOS 1 delivery completes, so read starts waiting only after the broker
        // has acknowledged the publish.
        token.waitForCompletion();
    }

    @Override
    public byte[] read() throws Exception {
        // Has no limit of its own. On timeout, send's runWithin interrupts this thread, and take
        // ends with InterruptedException.
        return answers.take();
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.MQTT;
    }
}
