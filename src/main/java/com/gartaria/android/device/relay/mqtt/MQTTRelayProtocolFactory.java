/*
 * Builds an MQTT protocol for relaying commands, using connection settings that are either passed
 * in directly or exported from a device's MQTT service when create runs. create fills in missing
 * subscribe topics, derives the incoming topic from serial number and net key, and sets client
 * credentials. It then attaches the relay encoder and answer-topic builder before subscribing. The
 * factory and its nested settings holder are Parcelable; the device crosses as its tag and is
 * looked up again through DeviceManager when read back.
 */
package com.gartaria.android.device.relay.mqtt;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;
import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.communication.protocol.mqtt.MQTTProtocol;
import com.gartaria.android.communication.protocol.mqtt.relay.AnswerTopicBuilder;
import com.gartaria.android.communication.protocol.mqtt.relay.MQTTRelayMessageEncoderDecoder;
import com.gartaria.android.device.device.api.exception.UnknownDeviceException;
import com.gartaria.android.device.device.api.service.definition.MqttService;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.DeviceManager;

import java.util.Arrays;

public class MQTTRelayProtocolFactory implements ProtocolFactory<MQTTProtocol> {
    private MqttRelayInfo mqttInfo;
    private static final String TAG = "MQTTRelayProtocolFact";
    private GartaRiaDevice gartaRiaDevice;

    public MQTTRelayProtocolFactory(GartaRiaDevice gartaRiaDevice) {
        this.gartaRiaDevice = gartaRiaDevice;
    }

    /**
     * Reads settings then device tag, matching writeToParcel. A null tag leaves the device unset,
     * while a tag DeviceManager cannot resolve aborts unparcelling with InternalError.
     */
    protected MQTTRelayProtocolFactory(Parcel in) {
        mqttInfo = in.readParcelable(MqttRelayInfo.class.getClassLoader());
        String deviceTag = in.readString();
        if(deviceTag != null) {
            try {
                gartaRiaDevice = DeviceManager.getDefaultInstance().get(deviceTag);
            } catch (UnknownDeviceException e) {
                Log.e(TAG, "Cannot create parcel: " + e.getMessage(), e);
                throw new InternalError(e.getMessage());
            }
        }
    }

    public MQTTRelayProtocolFactory(MqttRelayInfo mqttRelayInfo) {
        this.mqttInfo = mqttRelayInfo;
    }

    public void setMqttInfo(MqttRelayInfo mqttInfo) {
        this.mqttInfo = mqttInfo;
    }

    /**
     * Each get() on the MQTT service may throw, and the exception propagates to the caller. Topics
     * are derived last because they depend on serialNumber and netKey set above.
     */
    public static MqttRelayInfo exportRelayInfos(GartaRiaDevice gartariaDevice) throws Exception {
        MqttRelayInfo mqttInfo = new MqttRelayInfo();
        mqttInfo.endpoint = MqttRelayInfo.getRelayEndpoint(gartariaDevice.service.mqtt);
        mqttInfo.serialNumber = gartariaDevice.getSerialNumber();
        mqttInfo.clientId = gartariaDevice.service.mqtt.getClientId().get();
        mqttInfo.login = gartariaDevice.service.mqtt.getUsername().get();
        mqttInfo.password = gartariaDevice.service.mqtt.getPassword().get();
        mqttInfo.netKey = gartariaDevice.service.mqtt.getRelayNetKey().get();
        fillSubscribeTopics(mqttInfo);
        return mqttInfo;
    }

    @Override
    public MQTTProtocol create(Context context) throws Exception {
        // Settings already present take precedence over the device. Exported settings are stored
        // in mqttInfo, so later calls reuse them instead of reading the device again.
        if (mqttInfo == null && gartaRiaDevice != null) {
            mqttInfo = exportRelayInfos(gartaRiaDevice);
        }
        if (mqttInfo == null) {
            throw new IllegalArgumentException("Missing mqtt infos");
        }
        // Settings supplied through the constructor or setMqttInfo may lack topics, so they are
        // derived here from serialNumber and netKey.
        if (mqttInfo.topics == null) {
            fillSubscribeTopics(mqttInfo);
        }
        // The same builder gives the client its incoming topic and is then set as the protocol's
        // response topic builder, so both rest on one serial number and net key.
        AnswerTopicBuilder topicBuilder = new AnswerTopicBuilder(mqttInfo.serialNumber, mqttInfo.netKey);
        String inTopic = topicBuilder.buildMessageTopic();
        GartaRiaMQTTClient mqttClient = new GartaRiaMQTTClient(
                mqttInfo.endpoint,
                mqttInfo.clientId,
                inTopic
        );
        // Credentials are set only when both login and password are non-null; otherwise none are
        // set on the client.
        if (mqttInfo.login != null && mqttInfo.password != null)
            mqttClient.setCredentials(mqttInfo.login, mqttInfo.password);

        MQTTProtocol mqttProtocol = new MQTTProtocol(mqttClient);
        mqttProtocol.setEncodingAlgo(new MQTTRelayMessageEncoderDecoder());
        mqttProtocol.setTopicResponseBuilder(topicBuilder);
        mqttProtocol.subscribeToTopics(mqttInfo.topics);
        return mqttProtocol;
    }

    /**
     * Overwrites topics with a single command topic; for example, serial "ABC123" with computed
     * sub-key K gives "GARTARIA_DEV/ABC123_DEV/K/COMMAND".
     */
    private static void fillSubscribeTopics(MqttRelayInfo mqttInfo) {
        String subTopicNetKey = MQTTRelayMessageEncoderDecoder.computeSubTopicKey(mqttInfo.serialNumber, mqttInfo.netKey);
        mqttInfo.topics = new String[]{"GARTARIA_DEV/" + mqttInfo.serialNumber + "_DEV/" + subTopicNetKey + "/COMMAND"};
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.MQTT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mqttInfo, i);
        // A factory made without a device writes a null tag, which the Parcel constructor uses to
        // skip the DeviceManager lookup.
        parcel.writeString(gartaRiaDevice != null ? gartaRiaDevice.getTag() : null);
    }

    public static final Creator<MQTTRelayProtocolFactory> CREATOR = new Creator<MQTTRelayProtocolFactory>() {
        @Override
        public MQTTRelayProtocolFactory createFromParcel(Parcel in) {
            return new MQTTRelayProtocolFactory(in);
        }

        @Override
        public MQTTRelayProtocolFactory[] newArray(int size) {
            return new MQTTRelayProtocolFactory[size];
        }
    };

    public MqttRelayInfo getRelayInfo() {
        return mqttInfo;
    }

    /**
     * Holder of broker connection settings and subscribe topics; equality compares every field,
     * with topics compared by content.
     */
    public static class MqttRelayInfo implements Parcelable {
        public String endpoint;
        public String clientId;
        public String serialNumber;
        public String login;
        public String password;
        public String[] topics;
        public String netKey;

        /**
         * Field order here must match writeToParcel: endpoint, clientId, serialNumber, login,
         * password, topics, netKey.
         */
        protected MqttRelayInfo(Parcel in) {
            endpoint = in.readString();
            clientId = in.readString();
            serialNumber = in.readString();
            login = in.readString();
            password = in.readString();
            topics = in.createStringArray();
            netKey = in.readString();
        }

        public MqttRelayInfo() {
        }

        public static String getRelayEndpoint(MqttService service) throws Exception {
            String endpoint = "tcp://" + service.getBrokerHostname().get();
            String port = service.getBrokerPort().get();
            if (port != null && !port.isEmpty() && !port.equals("0")) {
                endpoint = endpoint + ":" + port;
            }
            return endpoint;
        }

        public static final Creator<MqttRelayInfo> CREATOR = new Creator<MqttRelayInfo>() {
            @Override
            public MqttRelayInfo createFromParcel(Parcel in) {
                return new MqttRelayInfo(in);
            }

            @Override
            public MqttRelayInfo[] newArray(int size) {
                return new MqttRelayInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(endpoint);
            parcel.writeString(clientId);
            parcel.writeString(serialNumber);
            parcel.writeString(login);
            parcel.writeString(password);
            parcel.writeStringArray(topics);
            parcel.writeString(netKey);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MqttRelayInfo that = (MqttRelayInfo) o;

            if (endpoint != null ? !endpoint.equals(that.endpoint) : that.endpoint != null)
                return false;
            if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null)
                return false;
            if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null)
                return false;
            if (login != null ? !login.equals(that.login) : that.login != null) return false;
            if (password != null ? !password.equals(that.password) : that.password != null)
                return false;
            // Arrays.equals compares topic arrays element by element, so two holders with equal
            // topic lists are equal even when the arrays are distinct objects.
            if (!Arrays.equals(topics, that.topics)) return false;
            return netKey != null ? netKey.equals(that.netKey) : that.netKey == null;

        }

        @Override
        public int hashCode() {
            // Folds the same seven fields as equals with the usual multiply-by-31 scheme, using
            // Arrays.hashCode for topics so equal holders hash alike.
            int result = endpoint != null ? endpoint.hashCode() : 0;
            result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
            result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
            result = 31 * result + (login != null ? login.hashCode() : 0);
            result = 31 * result + (password != null ? password.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(topics);
            result = 31 * result + (netKey != null ? netKey.hashCode() : 0);
            return result;
        }
    }

}
