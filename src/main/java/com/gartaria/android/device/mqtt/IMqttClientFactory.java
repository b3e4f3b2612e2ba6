/*
 * Hides where an MQTT client's settings come from, so callers can just ask for a ready client.
 */
package com.gartaria.android.device.mqtt;

import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;

import org.eclipse.paho.client.mqttv3.MqttException;

public interface IMqttClientFactory {
  GartaRiaMQTTClient create() throws MqttException;
}
