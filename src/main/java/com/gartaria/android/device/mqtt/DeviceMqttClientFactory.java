package com.gartaria.android.device.mqtt;

import android.net.Uri;

import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

import org.eclipse.paho.client.mqttv3.MqttException;

public class DeviceMqttClientFactory implements IMqttClientFactory {
  private final GartaRiaDevice tap;

  public DeviceMqttClientFactory(GartaRiaDevice tap) {
    this.tap = tap;
  }

  /**
   * Reads the broker settings and builds the endpoint, but every path ends in an MqttException,
   * including the Error thrown below.
   */
  @Override public GartaRiaMQTTClient create() throws MqttException {
    try {
      String brokerUrl = (String) tap.service.mqtt.getBrokerHostname().get();
      String brokerPort = (String) tap.service.mqtt.getBrokerPort().get();
      String brokerPassword = (String) tap.service.mqtt.getPassword().get();
      String brokerClientId = (String) tap.service.mqtt.getUsername().get();
      Uri.Builder clientEndpointBuilder = new Uri.Builder();
      clientEndpointBuilder.scheme("mqtt");
      clientEndpointBuilder.encodedAuthority(brokerUrl + ":" + brokerPort);
      throw new Error("Not implemented yet");
    } catch (Exception e) {
      throw new MqttException(e);
    }
  }
}
