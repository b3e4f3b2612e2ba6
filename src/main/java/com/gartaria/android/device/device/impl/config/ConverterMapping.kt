/*
 * Gathers ready-made converter instances in one process-wide object, so the rest of the program
 * picks a converter by field name instead of building one. Every field is a public mutable
 * @JvmField property: Java code reads it as a static field, and any assignment replaces that
 * converter for every later reader. Most enum model types appear twice, once as a converter class
 * of their own and once as an EnumListConverter built from the enum's full constant array. Scalar
 * converters from the communication package come first, followed by the device-specific ones.
 */
package com.gartaria.android.device.device.impl.config

import com.gartaria.android.communication.client.impl.converter.body.BooleanConverter
import com.gartaria.android.communication.client.impl.converter.body.ByteArrayConverter
import com.gartaria.android.communication.client.impl.converter.body.EnumListConverter
import com.gartaria.android.communication.client.impl.converter.body.FloatConverter
import com.gartaria.android.communication.client.impl.converter.body.Ipv4Converter
import com.gartaria.android.communication.client.impl.converter.body.MacAddressConverter
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.communication.client.impl.converter.body.SignedIntegerConverter
import com.gartaria.android.communication.client.impl.converter.body.StringConverter
import com.gartaria.android.communication.client.impl.converter.body.StringVersionConverter
import com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter
import com.gartaria.android.device.device.impl.converter.AdpControlInConverter
import com.gartaria.android.device.device.impl.converter.AdpControlOutConverter
import com.gartaria.android.device.device.impl.converter.AdpStatsConverter
import com.gartaria.android.device.device.impl.converter.AvailablePowerSourceConverter
import com.gartaria.android.device.device.impl.converter.CloudPlatformConverter
import com.gartaria.android.device.device.impl.converter.CrcCheckBodyConverter
import com.gartaria.android.device.device.impl.converter.DataLogOptionConverter
import com.gartaria.android.device.device.impl.converter.EncryptedIVRequestConverter
import com.gartaria.android.device.device.impl.converter.EncryptedIVResponseConverter
import com.gartaria.android.device.device.impl.converter.FirmwareStateConverter
import com.gartaria.android.device.device.impl.converter.GPIOModeConverter
import com.gartaria.android.device.device.impl.converter.HostProtocolConverter
import com.gartaria.android.device.device.impl.converter.LocalTimeConverter
import com.gartaria.android.device.device.impl.converter.LoginCredentialConverter
import com.gartaria.android.device.device.impl.converter.LoginCredentialHashedConverter
import com.gartaria.android.device.device.impl.converter.LoraConfigConverter
import com.gartaria.android.device.device.impl.converter.LowPowerOptimizationLevelConverter
import com.gartaria.android.device.device.impl.converter.MemoryInfoConverter
import com.gartaria.android.device.device.impl.converter.MemoryWriteInfoConverter
import com.gartaria.android.device.device.impl.converter.ModbusOptionsConverter
import com.gartaria.android.device.device.impl.converter.ModbusVariableAddressConverter
import com.gartaria.android.device.device.impl.converter.ModbusWriteOptionsConverter
import com.gartaria.android.device.device.impl.converter.MultiRequestFrameConverter
import com.gartaria.android.device.device.impl.converter.MultiResponseFrameConverter
import com.gartaria.android.device.device.impl.converter.NfcConnectionPriorityConverter
import com.gartaria.android.device.device.impl.converter.NfcPairingModeConverter
import com.gartaria.android.device.device.impl.converter.ProtocolMaxFrameSizeConverter
import com.gartaria.android.device.device.impl.converter.ReadWriteRightsConverter
import com.gartaria.android.device.device.impl.converter.ScramLoginParamsConverter
import com.gartaria.android.device.device.impl.converter.ScramLoginResponseBodyConverter
import com.gartaria.android.device.device.impl.converter.SecurityOptionsConverter
import com.gartaria.android.device.device.impl.converter.ServiceCodeConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketChunkConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketConverter
import com.gartaria.android.device.device.impl.converter.SinglePacketStoreInfoConverter
import com.gartaria.android.device.device.impl.converter.TapnpassProtocolConfigurationConverter
import com.gartaria.android.device.device.impl.converter.TargetComStatsConverter
import com.gartaria.android.device.device.impl.converter.TargetCoreTypeConverter
import com.gartaria.android.device.device.impl.converter.TargetProtocolConverter
import com.gartaria.android.device.device.impl.converter.TargetS3PProtocolConfigurationConverter
import com.gartaria.android.device.device.impl.converter.TargetSerialModbusProtocolConfigurationConverter
import com.gartaria.android.device.device.impl.converter.VariableMetaConverter
import com.gartaria.android.device.device.impl.converter.VariableTypeConverter
import com.gartaria.android.device.device.impl.converter.WifiKeyVisibilityConverter
import com.gartaria.android.device.device.impl.converter.WifiModeConverter
import com.gartaria.android.device.device.impl.converter.WifiProtocolConverter
import com.gartaria.android.device.device.impl.converter.WifiSSIDVisibilityConverter
import com.gartaria.android.device.device.impl.extraconverter.ReversedTapnpassProtocolConfigurationConverter
import com.gartaria.android.device.device.impl.extraconverter.ReversedTargetSerialModbusProtocolConfigurationConverter
import com.gartaria.android.device.device.impl.model.AvailablePowerSource
import com.gartaria.android.device.device.impl.model.CloudPlatform
import com.gartaria.android.device.device.impl.model.FirmwareState
import com.gartaria.android.device.device.impl.model.GPIOMode
import com.gartaria.android.device.device.impl.model.HostProtocol
import com.gartaria.android.device.device.impl.model.LowPowerOptimizationLevel
import com.gartaria.android.device.device.impl.model.NfcConnectionPriority
import com.gartaria.android.device.device.impl.model.NfcPairingMode
import com.gartaria.android.device.device.impl.model.ServiceCode
import com.gartaria.android.device.device.impl.model.TargetCoreType
import com.gartaria.android.device.device.impl.model.TargetProtocol
import com.gartaria.android.device.device.impl.model.WifiKeyVisibility
import com.gartaria.android.device.device.impl.model.WifiMode
import com.gartaria.android.device.device.impl.model.WifiProtocol
import com.gartaria.android.device.device.impl.model.WifiSSIDVisibility

/**
 * As a Kotlin object, its fields are initialised in declaration order during class initialisation
 * on first access; no initialiser reads another field, so the order can change freely.
 */
object ConverterMapping {
    /**
     * Built with a public constructor, unlike _boolean, ascii and float_, which come from each
     * class's instance() factory; whether those factories hand back a shared object is decided
     * inside those classes.
     */
    @JvmField var bytes = ByteArrayConverter()
    @JvmField var _boolean = BooleanConverter.instance()
    @JvmField var ascii = StringConverter.instance()
    @JvmField var float_ = FloatConverter.instance()
    /**
     * The width is chosen by the factory method, uint8 through uint32, so picking the field picks
     * the width; the signed group below follows the same pattern.
     */
    @JvmField var uint8 = UnsignedIntegerConverter.uint8()
    @JvmField var uint16 = UnsignedIntegerConverter.uint16()
    @JvmField var uint32 = UnsignedIntegerConverter.uint32()

    @JvmField var int8 = SignedIntegerConverter.int8()
    @JvmField var int16 = SignedIntegerConverter.int16()
    @JvmField var int32 = SignedIntegerConverter.int32()
    @JvmField var stringVersion = StringVersionConverter()
    @JvmField var stringMacaddress = MacAddressConverter()
    @JvmField var stringIpv4 = Ipv4Converter()
    /**
     * A second, separate Ipv4Converter rather than a reference to stringIpv4, so reassigning
     * either field leaves the other untouched even though both start from the same class.
     */
    @JvmField var stringIpv4mask = Ipv4Converter()
    /**
     * These classes from the extraconverter package carry the Reversed prefix on the names of the
     * classes held by tapnpassProtocolConfiguration and targetSerialModbusProtocolConfiguration
     * further down; the two sets are distinct classes, and both stay reachable under separate
     * field names.
     */
    @JvmField var reversedTapnpassProtocolConfiguration =
        ReversedTapnpassProtocolConfigurationConverter()
    @JvmField var reversedTargetSerialModbusConfiguration =
        ReversedTargetSerialModbusProtocolConfigurationConverter()

    @JvmField var availablePowerSource = AvailablePowerSourceConverter()
    /**
     * EnumListConverter gets a number plus the enum's values() array, which is a fresh copy in
     * declaration order, so adding, removing or reordering AvailablePowerSource constants changes
     * what this converter is handed.
     */
    @JvmField var availablePowerSourceArray =
        EnumListConverter(1, AvailablePowerSource.values())
    @JvmField var firmwareState = FirmwareStateConverter()
    @JvmField var firmwareStateArray =
        EnumListConverter(1, FirmwareState.values())
    /**
     * The CRC check and the two login credential converters are separate classes; the hashed
     * credential form has its own converter rather than being an option on the plain one.
     */
    @JvmField var crcCheckBody = CrcCheckBodyConverter()
    @JvmField var loginCredential = LoginCredentialConverter()
    @JvmField var loginCredentialHashed = LoginCredentialHashedConverter()
    @JvmField var hostProtocol = HostProtocolConverter()
    /**
     * Every other EnumListConverter in this object receives 1 as its first argument, but this one
     * receives 2; copying this line for a new enum carries that 2 along, so check which value the
     * new type needs.
     */
    @JvmField var hostProtocolArray = EnumListConverter(2, HostProtocol.values())
    @JvmField var securityOptions = SecurityOptionsConverter()
    @JvmField var nfcPairingMode = NfcPairingModeConverter()
    @JvmField var nfcPairingModeArray =
        EnumListConverter(1, NfcPairingMode.values())
    @JvmField var lowPowerOptimizationLevel = LowPowerOptimizationLevelConverter()
    @JvmField var lowPowerOptimizationLevelArray =
        EnumListConverter(1, LowPowerOptimizationLevel.values())
    @JvmField var serviceCode = ServiceCodeConverter()
    @JvmField var serviceCodeArray = EnumListConverter(1, ServiceCode.values())
    /**
     * Not every single-value converter has a list partner: localTime, securityOptions and the
     * frame, packet and login converters stand alone, so a list form of any of them would need a
     * new field.
     */
    @JvmField var localTime = LocalTimeConverter()
    @JvmField var wifiMode = WifiModeConverter()
    @JvmField var wifiModeArray = EnumListConverter(1, WifiMode.values())
    @JvmField var wifiProtocol = WifiProtocolConverter()
    @JvmField var wifiProtocolArray = EnumListConverter(1, WifiProtocol.values())
    @JvmField var wifiSSIDVisibility = WifiSSIDVisibilityConverter()
    @JvmField var wifiSSIDVisibilityArray =
        EnumListConverter(1, WifiSSIDVisibility.values())
    @JvmField var wifiKeyVisibility = WifiKeyVisibilityConverter()
    @JvmField var wifiKeyVisibilityArray =
        EnumListConverter(1, WifiKeyVisibility.values())
    @JvmField var nfcConnectionPriority = NfcConnectionPriorityConverter()
    @JvmField var nfcConnectionPriorityArray =
        EnumListConverter(1, NfcConnectionPriority.values())
    @JvmField var protocolMaxFrameSize = ProtocolMaxFrameSizeConverter()
    /**
     * Request and response frames use separate converter objects, so reassigning one direction
     * leaves the other unchanged.
     */
    @JvmField var multiRequestFrame = MultiRequestFrameConverter()
    @JvmField var multiResponseFrame = MultiResponseFrameConverter()
    @JvmField var cloudPlatform = CloudPlatformConverter()
    @JvmField var cloudPlatformArray = EnumListConverter(1, CloudPlatform.values())
    /**
     * The SCRAM login parameters and response body each get their own converter, following the
     * same request/response split used for the frames above and the encrypted IV pair below.
     */
    @JvmField var scramLoginParams = ScramLoginParamsConverter()
    @JvmField var scramLoginResponseBody = ScramLoginResponseBodyConverter()
    @JvmField var encryptedIVRequest = EncryptedIVRequestConverter()
    @JvmField var encryptedIVResponse = EncryptedIVResponseConverter()
    /**
     * Three single-packet converters sit side by side for store info, a whole packet and a chunk;
     * the SINGLE_PACKET_CHUNK_SIZE constant is defined in TapConfigDefault, not in this object.
     */
    @JvmField var singlePacketStoreInfo = SinglePacketStoreInfoConverter()
    @JvmField var singlePacket = SinglePacketConverter()
    @JvmField var singlePacketChunk = SinglePacketChunkConverter()
    @JvmField var targetProtocol = TargetProtocolConverter()
    @JvmField var targetProtocolArray = EnumListConverter(1, TargetProtocol.values())
    @JvmField var targetCoreType = TargetCoreTypeConverter()
    @JvmField var targetCoreTypeArray = EnumListConverter(1, TargetCoreType.values())
    @JvmField var targetComStats = TargetComStatsConverter()
    /**
     * Plain configuration converter; its Reversed counterpart is
     * reversedTargetSerialModbusConfiguration near the top, whose field name leaves out the word
     * Protocol.
     */
    @JvmField var targetSerialModbusProtocolConfiguration =
        TargetSerialModbusProtocolConfigurationConverter()
    /**
     * The S3P configuration has only this converter, with no Reversed class among the
     * extraconverter imports.
     */
    @JvmField var targetS3PProtocolConfiguration = TargetS3PProtocolConfigurationConverter()
    @JvmField var modbusWriteOptions = ModbusWriteOptionsConverter()
    @JvmField var modbusOptions = ModbusOptionsConverter()
    /**
     * Memory info and memory write info use different converter classes, each constructed
     * independently.
     */
    @JvmField var memoryInfo = MemoryInfoConverter()
    @JvmField var memoryWriteInfo = MemoryWriteInfoConverter()
    /**
     * Paired with reversedTapnpassProtocolConfiguration near the top; both are kept, so callers
     * choose a variant by field name.
     */
    @JvmField var tapnpassProtocolConfiguration = TapnpassProtocolConfigurationConverter()
    /**
     * Statistics, inbound control and outbound control for ADP each have their own converter
     * class.
     */
    @JvmField var adpStats = AdpStatsConverter()
    @JvmField var adpControlIn = AdpControlInConverter()
    @JvmField var adpControlOut = AdpControlOutConverter()
    @JvmField var readWriteRights = ReadWriteRightsConverter()
    /**
     * The variable address, type and meta converters are each constructed on their own; none is
     * built from another field here.
     */
    @JvmField var modbusVariableAddress = ModbusVariableAddressConverter()
    @JvmField var variableType = VariableTypeConverter()
    @JvmField var variableMeta = VariableMetaConverter()
    @JvmField var gPIOMode = GPIOModeConverter()
    /**
     * This is the last enum list field; like every list field except hostProtocolArray, it passes
     * 1 together with GPIOMode's constants in declaration order.
     */
    @JvmField var gPIOModeArray = EnumListConverter(1, GPIOMode.values())
    @JvmField var dataLogOption = DataLogOptionConverter()
    @JvmField var loraConfig = LoraConfigConverter()
}
