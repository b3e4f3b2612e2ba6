/*
 * Builds MQTT clients that publish data logs for a device. The device overload reads broker host,
 * port, username, password and serial number from the device's services. It joins scheme, host and
 * port into a broker URI and targets a publish topic built from the serial number. The username
 * also serves as the client id. The one-argument overload uses the tcp scheme. Any failure while
 * reading settings or building the client reaches the caller as an MqttException.
 */
package com.gartaria.android.device.mqtt;

import android.net.Uri;
import android.util.Log;

import com.gartaria.android.communication.client.impl.TapClient;
import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Factory class for {@link GartaRiaMQTTClient}.
 * {@link #create(GartaRiaDevice, String)} creates {@link GartaRiaMQTTClient} using the MQTT settings
 * read from the device.
 */
public class DataLogMqttClientFactory {
  private static final String TAG = "DataLogMqttClientFactor";

  // MQTT Client
  public static final String PATH_ASSET = "AWS";
  private static final String AWS_IOT_CLIENT_KEY_KEYSTORE = "/clientKeyStore";
  private static final String AWS_IOT_ROOT_CA_KEYSTORE = "/caKeyStore";
  private static final String TLS_VERSION = "TLSv1.2";
  private static final String BC_PROVIDER_ID = "BC";

  // MQTT Topics Configuration
  private static final String GARTARIA_TOPIC_HEADER = "GartaRia";
  private static final String SUBTOPIC_EVENT = "/EVENTLOG";
  private static final String SUBTOPIC_LOGGING = "/DATALOG";
  private static final String TOPIC_GENERAL = "GARTARIA_CLOUD";

  void configureForDevice(TapClient GartaRiaClient) {
  }

  /**
   * This is the base overload the device overloads end in. It passes the values through unchanged,
   * apart from a debug log.
   */
  public static GartaRiaMQTTClient create(String serverURI, String clientId, String publishTopic) throws
      MqttException {
    Log.d(TAG, "Creating mqtt client to " + serverURI + " with client id: " + clientId);
    return new GartaRiaMQTTClient(serverURI, clientId, publishTopic);
  }

  public static GartaRiaMQTTClient create(GartaRiaDevice gartaRiaDevice, String scheme)
      throws MqttException {
    try {
      // BrokerURI
      String brokerHostname = gartaRiaDevice.service.mqtt.getBrokerHostname().get();
      String brokerPort = gartaRiaDevice.service.mqtt.getBrokerPort().get();
      // MQTT password
      String mqttPassword = gartaRiaDevice.service.mqtt.getPassword().get();
      // MQTT clientID
      String clientId = gartaRiaDevice.service.mqtt.getUsername().get();
      // The serial number is used only to build the publish topic.
      String serialNumber = gartaRiaDevice.service.device.getSerialNumber().get();
      Uri.Builder clientEndpointBuilder = new Uri.Builder();
      clientEndpointBuilder.scheme(scheme);
      clientEndpointBuilder.encodedAuthority(brokerHostname + ":" + brokerPort);
      // Publish topic is "GARTARIA_CLOUD/<serial>/DATALOG".
      String topic = TOPIC_GENERAL + "/" + serialNumber + SUBTOPIC_LOGGING;
      GartaRiaMQTTClient GartaRiaClient = create(clientEndpointBuilder.toString(), clientId, topic);
      // The same username value is both the client id and the MQTT user name, paired with the
      // device's password.
      GartaRiaClient.setCredentials(clientId, mqttPassword);
      return GartaRiaClient;
    } catch (Exception e) {
      // Checked and runtime errors are wrapped alike, including failures of the setting reads
      // above, so callers handle a single exception type.
      throw new MqttException(e);
    }
  }

  /**
   * Defaults the scheme to plain tcp.
   */
  public static GartaRiaMQTTClient create(GartaRiaDevice gartaRiaDevice) throws MqttException {
    return create(gartaRiaDevice, "tcp");
  }
}
