/*
 * Holds one instance of each device service and offers two kinds of lookup over them. create
 * builds every service from the same TapServiceContext and passes them to the constructor. The get
 * operator finds a service by scanning this class's declared fields with reflection.
 * isResourceAvailable checks a method's RequiredTapVersion annotation against a firmware version
 * string, so callers can tell whether the connected firmware supports that call.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.core.versionning.GartaRiaVersion
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.api.service.definition.BleService
import com.gartaria.android.device.device.api.service.definition.BundleService
import com.gartaria.android.device.device.api.service.definition.CloudService
import com.gartaria.android.device.device.api.service.definition.DataLogService
import com.gartaria.android.device.device.api.service.definition.DeviceService
import com.gartaria.android.device.device.api.service.definition.FirmwareService
import com.gartaria.android.device.device.api.service.definition.GroupService
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.api.service.definition.MqttService
import com.gartaria.android.device.device.api.service.definition.ScramService
import com.gartaria.android.device.device.api.service.definition.SinglePacketService
import com.gartaria.android.device.device.api.service.definition.TapnpassService
import com.gartaria.android.device.device.api.service.definition.TargetService
import com.gartaria.android.device.device.api.service.definition.TimeService
import com.gartaria.android.device.device.api.service.definition.VariableService
import com.gartaria.android.device.device.api.service.definition.WifiService

import java.lang.reflect.Method

class GartaRiaDeviceServices(
        @JvmField var gartaria: InterfaceService,
        @JvmField var datalog: DataLogService,
        @JvmField var bundle: BundleService,
        @JvmField var device: DeviceService,
        @JvmField var firmware: FirmwareService,
        @JvmField var group: GroupService,
        @JvmField var target: TargetService,
        @JvmField var variable: VariableService,
        @JvmField var scram: ScramService,
        @JvmField var singlePacket: SinglePacketService,
        @JvmField var tapnpass: TapnpassService,
        @JvmField var cloud: CloudService,
        @JvmField var ble: BleService,
        @JvmField var wifi: WifiService,
        @JvmField var mqtt: MqttService,
        @JvmField var time: TimeService
) {
    companion object {
        @JvmStatic
        fun isResourceAvailable(call: Method, firmwareVersion: String): Boolean {
            // A method without the annotation has no version floor and is reported as available on
            // any firmware.
            val annotation = call.getAnnotation(RequiredTapVersion::class.java)
            return if (annotation != null) {
                // The annotation's min and the given firmware string are parsed by the same
                // fromStringSafe call, so both sides of the comparison are built the same way.
                val requiredTapFirmwareVersion = GartaRiaVersion.fromStringSafe(annotation.min)
                val currentFirmwareVersion = GartaRiaVersion.fromStringSafe(firmwareVersion)
                // The method counts as available when the current version is at least the required
                // one. For example, a min of "2.1" allows firmware "2.1" and "2.3" but not "2.0".
                currentFirmwareVersion.isGreaterOrEqual(requiredTapFirmwareVersion)
            } else {
                true
            }
        }

        @JvmStatic
        fun create(context: TapServiceContext): GartaRiaDeviceServices {
            val dataLog = DataLogService(context)
            val bundle = BundleService(context)
            val device = DeviceService(context)
            val interfaceService = InterfaceService(context)
            val firmware = FirmwareService(context)
            val group = GroupService(context)
            val target = TargetService(context)
            val variable = VariableService(context)
            val scram = ScramService(context)
            val singlePacket = SinglePacketService(context)
            val tapnpass = TapnpassService(context)
            val cloud = CloudService(context)
            val ble = BleService(context)
            val wifi = WifiService(context)
            val mqtt = MqttService(context)
            val time = TimeService(context)
            // The arguments are positional and interfaceService goes first into gartaria. Because
            // every parameter has a different type, a wrong order fails to compile rather than
            // swapping services.
            return GartaRiaDeviceServices(interfaceService, dataLog, bundle, device, firmware, group,
                    target, variable, scram, singlePacket, tapnpass, cloud, ble, wifi, mqtt, time)
        }
    }

    /**
     * Matching uses exact equality of the field's declared type. Asking for a supertype, interface
     * or subclass of a service therefore finds nothing and ends in the exception below.
     */
    operator fun <Type> get(clazz: Class<Type>): Type {
        val fields = javaClass.declaredFields
        for (f in fields) {
            if (f.type == clazz) {
                try {
                    // The cast to Type is unchecked. It is sound only because the field's type was
                    // just compared equal to clazz.
                    return f[this] as Type
                } catch (e: IllegalAccessException) {
                    throw IllegalArgumentException("Field with class $clazz is not accessible", e)
                }
            }
        }
        // Thrown when no declared field has exactly the requested class as its type.
        throw IllegalArgumentException("Field with class $clazz does not exit")
    }
}
