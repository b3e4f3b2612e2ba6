/*
 * Extends the Paho asynchronous client with one fixed publish topic and stored connect options. A
 * plain connect() therefore uses the credentials, and publish connects first and blocks until
 * connected.
 */
package com.gartaria.android.communication.protocol.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT client of one broker that publishes on one topic; it connects with its credentials on the
 * first publish if it is not connected yet.
 */
public class GartaRiaMQTTClient extends MqttAsyncClient {

    private final String topic;
    /**
     * Empty until setCredentials is called. connect() passes these options, so credentials set
     * after connecting apply only on the next connect.
     */
    private final MqttConnectOptions options = new MqttConnectOptions();

    public GartaRiaMQTTClient(String serverURI, String clientId, String topic) throws MqttException {
        super(serverURI, clientId, new MemoryPersistence());
        this.topic = topic;
    }

    public void setCredentials(String username, String password) {
        options.setUserName(username);
        // A null password throws NullPointerException here.
        options.setPassword(password.toCharArray());
    }

    @Override
    public IMqttToken connect() throws MqttException {
        return connect(options);
    }

    public IMqttDeliveryToken publish(byte[] payload, int qos) throws MqttException {
        if (!isConnected()) {
            // Waits for the connection on the calling thread. The publish itself is not awaited,
            // and the message is sent unretained.
            connect().waitForCompletion();
        }
        return publish(topic, payload, qos, false);
    }
}
