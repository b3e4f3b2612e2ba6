/*
 * Implements IMqttClientFactory for one device. Each create call reads the broker address,
 * credentials and request topic from that device again and builds a new tcp client from them. A
 * later call therefore picks up any settings that changed on the device.
 */
package com.gartaria.android.device.mqtt;

import android.net.Uri;

import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

import org.eclipse.paho.client.mqttv3.MqttException;

public class DeviceMqttClientFactory implements IMqttClientFactory {
  /**
   * This is the device queried on every create call. The factory keeps no cached settings.
   */
  private final GartaRiaDevice tap;

  public DeviceMqttClientFactory(GartaRiaDevice tap) {
    this.tap = tap;
  }

  /**
   * A client of the device's broker with its credentials, publishing on its request topic; any
   * failure is wrapped in MqttException.
   */
  @Override public GartaRiaMQTTClient create() throws MqttException {
    try {
      String brokerUrl = tap.service.mqtt.getBrokerHostname().get();
      String brokerPort = tap.service.mqtt.getBrokerPort().get();
      String brokerPassword = tap.service.mqtt.getPassword().get();
      // The username serves as both the MQTT client id and the credential user name.
      String brokerClientId = tap.service.mqtt.getUsername().get();
      String requestTopic = tap.service.mqtt.getRequestTopic().get();
      Uri.Builder clientEndpointBuilder = new Uri.Builder();
      clientEndpointBuilder.scheme("tcp");
      clientEndpointBuilder.encodedAuthority(brokerUrl + ":" + brokerPort);
      GartaRiaMQTTClient client = new GartaRiaMQTTClient(clientEndpointBuilder.toString(), brokerClientId, requestTopic);
      client.setCredentials(brokerClientId, brokerPassword);
      return client;
    } catch (Exception e) {
      throw new MqttException(e);
    }
  }
}
