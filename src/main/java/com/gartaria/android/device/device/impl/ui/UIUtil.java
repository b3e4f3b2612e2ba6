package com.gartaria.android.device.device.impl.ui;

import android.os.Build;

import com.gartaria.android.communication.client.impl.protocol.ComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;
import com.gartaria.android.communication.protocol.ble.BLEProtocol;
import com.gartaria.android.communication.protocol.ble.BLEProtocolFactory;
import com.gartaria.android.communication.protocol.mqtt.MQTTProtocol;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocol;
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocol;
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocolFactory;
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocolMeta;
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory;

public class UIUtil {

  /**
   * Builds a short endpoint label for display; null or unknown protocol types give an empty
   * string.
   */
  public static String protocolToDescription(ComProtocol protocol) {
    if (protocol == null) return "";
    if (protocol instanceof BLEProtocol) {
      // Below API 18 the BLE address is not read and the label is empty.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        return "@" + ((BLEProtocol) protocol).getBluetoothDevice().getAddress();
      } else return "";
    } else if (protocol instanceof WIFIProtocol) {
      // Before SocketProtocol, which WIFIProtocol extends
      return "SSID: " + ((WIFIProtocol) protocol).getSSID();
    } else if (protocol instanceof SocketProtocol) {
      return ((SocketProtocol) protocol).getAddress().getAddress().getHostAddress()
          + ":" + ((SocketProtocol) protocol).getAddress().getPort();
    } else if (protocol instanceof WebSocketProtocol) {
      return ((WebSocketProtocol) protocol).getMeta().getHost() +
          ":" + ((WebSocketProtocol) protocol).getMeta().getPort();
    } else if (protocol instanceof MQTTProtocol) {
      return ((MQTTProtocol) protocol).getServerUri();
    } else return "";
  }

  /**
   * Unlike protocolToDescription, a null factory falls through every instanceof test and returns
   * "".
   */
  public static String protocolFactoryToDescription(ProtocolFactory<?> factory) {
    if (factory instanceof SocketProtocolFactory) {
      return ((SocketProtocolFactory) factory).getURI().toString();
    } else if (factory instanceof WebSocketProtocolFactory) {
      WebSocketProtocolMeta meta = ((WebSocketProtocolFactory) factory).getMeta();
      return "ws://" + meta.getHost() +
              ":" + meta.getPort();
    } else if (factory instanceof BLEProtocolFactory) {
      return ((BLEProtocolFactory) factory).addressMac;
    } else if (factory instanceof MQTTRelayProtocolFactory) {
      return ((MQTTRelayProtocolFactory) factory).getRelayInfo().endpoint;
    } else return "";
  }

}
