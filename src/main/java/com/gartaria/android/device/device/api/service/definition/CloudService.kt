/*
 * Builds the reads and writes of the device's cloud settings: the platform, the data-log upload
 * period, the publish and subscribe topics, and the MQTT broker port, client id, username and
 * password. Each setting has a GET and a PUT, and each of those comes as a pair of methods. The
 * ...Request method resolves a definition from R, with the new value as the body for writes. The
 * unsuffixed method passes the resulting TapRequest to context.serviceCallRunner for a TapCall. No
 * definition here has a path placeholder, so resolveParameters never receives a parameter map.
 */
package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.CloudPlatform
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Holds only the context; the runner inside it is what turns each resolved request into a TapCall.
 */
class CloudService(
    val context: TapServiceContext
) {

    /**
     * Every call method in this class carries the same minimum version, 1.0; the ...Request
     * builders carry no annotation.
     */
    @RequiredTapVersion(min="1.0")
    fun getPlatform(): TapCall<CloudPlatform, Unit> {
        return context.serviceCallRunner.toCall(this.getPlatformRequest());
    }
    fun getPlatformRequest(): TapRequest<CloudPlatform, Unit> {
        // The no-argument resolveParameters fits the reads here, which have neither a body nor a
        // placeholder to fill.
        return R.getPlatform.resolveParameters();
    }

    @RequiredTapVersion(min="1.0")
    fun putPlatform(key: CloudPlatform): TapCall<Unit, CloudPlatform> {
        return context.serviceCallRunner.toCall(this.putPlatformRequest(key));
    }
    fun putPlatformRequest(key: CloudPlatform): TapRequest<Unit, CloudPlatform> {
        // The single-argument form takes only the body; the CloudPlatform is converted with the
        // PUT definition's cloudPlatform mapping.
        return R.putPlatform.resolveParameters(key);
    }

    @RequiredTapVersion(min="1.0")
    fun getDataLogUploadPeriod(): TapCall<UInt, Unit> {
        return context.serviceCallRunner.toCall(this.getDataLogUploadPeriodRequest());
    }
    fun getDataLogUploadPeriodRequest(): TapRequest<UInt, Unit> {
        return R.getDataLogUploadPeriod.resolveParameters();
    }

    @RequiredTapVersion(min="1.0")
    fun putDataLogUploadPeriod(key: UInt): TapCall<Unit, UInt> {
        return context.serviceCallRunner.toCall(this.putDataLogUploadPeriodRequest(key));
    }
    fun putDataLogUploadPeriodRequest(key: UInt): TapRequest<Unit, UInt> {
        // The UInt period is sent through the uint32 mapping, which is the same mapping the read
        // of this setting decodes with.
        return R.putDataLogUploadPeriod.resolveParameters(key);
    }

    /**
     * The broker port is typed as a String, not a number, because both of its definitions use the
     * ascii converter; callers pass and receive text.
     */
    @RequiredTapVersion(min="1.0")
    fun getMqttBrokerPort(): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(this.getMqttBrokerPortRequest());
    }
    fun getMqttBrokerPortRequest(): TapRequest<String, Unit> {
        return R.getMqttBrokerPort.resolveParameters();
    }

    @RequiredTapVersion(min="1.0")
    fun putMqttBrokerPort(name: String): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(this.putMqttBrokerPortRequest(name));
    }
    fun putMqttBrokerPortRequest(name: String): TapRequest<Unit, String> {
        // The String is passed to resolveParameters as given; nothing in this class parses or
        // range-checks the port.
        return R.putMqttBrokerPort.resolveParameters(name);
    }

    @RequiredTapVersion(min="1.0")
    fun getMqttClientId(): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(this.getMqttClientIdRequest());
    }
    fun getMqttClientIdRequest(): TapRequest<String, Unit> {
        return R.getMqttClientId.resolveParameters();
    }

    @RequiredTapVersion(min="1.0")
    fun putMqttClientId(value: String): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(this.putMqttClientIdRequest(value));
    }
    fun putMqttClientIdRequest(value: String): TapRequest<Unit, String> {
        // Like the other string settings, the client id goes straight to resolveParameters, with
        // no trimming or length check in this class.
        return R.putMqttClientId.resolveParameters(value);
    }

    @RequiredTapVersion(min="1.0")
    fun getMqttUsername(): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(this.getMqttUsernameRequest());
    }
    fun getMqttUsernameRequest(): TapRequest<String, Unit> {
        return R.getMqttUsername.resolveParameters();
    }

    @RequiredTapVersion(min="1.0")
    fun putMqttUsername(key: String): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(this.putMqttUsernameRequest(key));
    }
    fun putMqttUsernameRequest(key: String): TapRequest<Unit, String> {
        return R.putMqttUsername.resolveParameters(key);
    }

    @RequiredTapVersion(min="1.0")
    fun getMqttPassword(): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(this.getMqttPasswordRequest());
    }
    fun getMqttPasswordRequest(): TapRequest<String, Unit> {
        return R.getMqttPassword.resolveParameters();
    }

    @RequiredTapVersion(min="1.0")
    fun putMqttPassword(key: String): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(this.putMqttPasswordRequest(key));
    }
    fun putMqttPasswordRequest(key: String): TapRequest<Unit, String> {
        // The password is the body of the PUT and goes through the same ascii mapping as the other
        // text settings; nothing here transforms it first.
        return R.putMqttPassword.resolveParameters(key);
    }

    @RequiredTapVersion(min="1.0")
    fun getDataLogPublishTopic(): TapCall<String, Unit> {
        // Reads of the publish and subscribe topics follow the same GET pattern and return
        // ASCII-decoded Strings.
        return context.serviceCallRunner.toCall(this.getDataLogPublishTopicRequest());
    }
    fun getDataLogPublishTopicRequest(): TapRequest<String, Unit> {
        return R.getDataLogPublishTopic.resolveParameters();
    }

    @RequiredTapVersion(min="1.0")
    fun putDataLogPublishTopic(key: String): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(this.putDataLogPublishTopicRequest(key));
    }
    fun putDataLogPublishTopicRequest(key: String): TapRequest<Unit, String> {
        return R.putDataLogPublishTopic.resolveParameters(key);
    }

    @RequiredTapVersion(min="1.0")
    fun getDataLogSubscribeTopic(): TapCall<String, Unit> {
        return context.serviceCallRunner.toCall(this.getDataLogSubscribeTopicRequest());
    }
    fun getDataLogSubscribeTopicRequest(): TapRequest<String, Unit> {
        return R.getDataLogSubscribeTopic.resolveParameters();
    }

    @RequiredTapVersion(min="1.0")
    fun putDataLogSubscribeTopic(key: String): TapCall<Unit, String> {
        return context.serviceCallRunner.toCall(this.putDataLogSubscribeTopicRequest(key));
    }
    fun putDataLogSubscribeTopicRequest(key: String): TapRequest<Unit, String> {
        return R.putDataLogSubscribeTopic.resolveParameters(key);
    }

    /**
     * R is a Kotlin object, so these sixteen definitions are created once on first access and
     * shared by all CloudService instances.
     */
    object R {
        /**
         * Every GET here uses create and every PUT uses createWithEmptyResponse. The GET and PUT
         * of one setting share the first path, the second path, the converter and the dotted path,
         * and differ only in method type and factory.
         */
        val getPlatform : TapRequestDefinition<CloudPlatform, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1024//26",
            "/cloud/platform", 
            ConverterMapping.cloudPlatform, false, false,
            "cloud.platform");
        /**
         * createWithEmptyResponse fixes the response type to Unit, so the TapCall for a write has
         * Unit as its response type.
         */
        val putPlatform : TapRequestDefinition<Unit, CloudPlatform> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1024//26",
            "/cloud/platform", 
            ConverterMapping.cloudPlatform, false, false,
            "cloud.platform");
        /**
         * The upload period uses the uint32 converter, the only numeric one in this object; every
         * other setting except the platform uses ascii.
         */
        val getDataLogUploadPeriod : TapRequestDefinition<UInt, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1024//33",
            "/cloud/data-log/upload-period", 
            ConverterMapping.uint32, false, false,
            "cloud.dataLog.uploadPeriod");
        val putDataLogUploadPeriod : TapRequestDefinition<Unit, UInt> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1024//33",
            "/cloud/data-log/upload-period", 
            ConverterMapping.uint32, false, false,
            "cloud.dataLog.uploadPeriod");
        /**
         * The two boolean flags are false for every definition in this object, whereas the bundle
         * name and create definitions pass true as the second flag.
         */
        val getMqttBrokerPort : TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1024//61",
            "/cloud/mqtt/broker-port", 
            ConverterMapping.ascii, false, false,
            "cloud.mqtt.brokerPort");
        val putMqttBrokerPort : TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1024//61",
            "/cloud/mqtt/broker-port", 
            ConverterMapping.ascii, false, false,
            "cloud.mqtt.brokerPort");
        val getMqttClientId : TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1024//27",
            "/cloud/mqtt/client-id", 
            ConverterMapping.ascii, false, false,
            "cloud.mqtt.clientId");
        val putMqttClientId : TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1024//27",
            "/cloud/mqtt/client-id", 
            ConverterMapping.ascii, false, false,
            "cloud.mqtt.clientId");
        val getMqttUsername : TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1024//28",
            "/cloud/mqtt/username", 
            ConverterMapping.ascii, false, false,
            "cloud.mqtt.username");
        val putMqttUsername : TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1024//28",
            "/cloud/mqtt/username", 
            ConverterMapping.ascii, false, false,
            "cloud.mqtt.username");
        /**
         * The password is read back through a GET like any other text setting and decoded with the
         * ascii converter.
         */
        val getMqttPassword : TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1024//29",
            "/cloud/mqtt/password", 
            ConverterMapping.ascii, false, false,
            "cloud.mqtt.password");
        val putMqttPassword : TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1024//29",
            "/cloud/mqtt/password", 
            ConverterMapping.ascii, false, false,
            "cloud.mqtt.password");
        /**
         * The dotted paths for the topics use mqttPublishTopic and mqttSubscribeTopic, while the
         * second path strings use publish-topic and subscribe-topic segments.
         */
        val getDataLogPublishTopic : TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1024//68",
            "/cloud/data-log/publish-topic", 
            ConverterMapping.ascii, false, false,
            "cloud.dataLog.mqttPublishTopic");
        val putDataLogPublishTopic : TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1024//68",
            "/cloud/data-log/publish-topic", 
            ConverterMapping.ascii, false, false,
            "cloud.dataLog.mqttPublishTopic");
        val getDataLogSubscribeTopic : TapRequestDefinition<String, Unit> = TapRequestDefinition.create(
            TapRequestFrame.MethodType.GET, "/1024//69",
            "/cloud/data-log/subscribe-topic", 
            ConverterMapping.ascii, false, false,
            "cloud.dataLog.mqttSubscribeTopic");
        /**
         * Editing any string here means editing its GET twin above as well, since the pair must
         * name the same setting.
         */
        val putDataLogSubscribeTopic : TapRequestDefinition<Unit, String> = TapRequestDefinition.createWithEmptyResponse(
            TapRequestFrame.MethodType.PUT, "/1024//69",
            "/cloud/data-log/subscribe-topic", 
            ConverterMapping.ascii, false, false,
            "cloud.dataLog.mqttSubscribeTopic");
    }
}
