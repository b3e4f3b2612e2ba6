/*
 * Groups the Modbus, serial and USB settings of a protocol configuration into one mutable value
 * object built from nested holder classes. Each class prints its fields in a bracketed text form
 * and compares by value. Equality walks down from the outer object into each nested part, so two
 * configurations match only when every nested field matches. The serial part takes its enumerated
 * settings from SerialSettings and prints their raw values rather than their names.
 */
package com.gartaria.android.device.device.impl.model

open class TapnpassProtocolConfiguration(var modbus: Modbus,
                                         var serial: Serial,
                                         var usb: Usb) {

    override fun toString(): String {
        return "TapnpassProtocolConfiguration[ modbus: ${modbus}, serial: ${serial}, usb: ${usb},  ]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The javaClass check makes equality strict: an instance of a subclass never equals an
        // instance of this class, even with equal fields, and the same rule holds in every nested
        // class below.
        if (javaClass != other?.javaClass) return false

        other as TapnpassProtocolConfiguration

        // Each comparison delegates to the nested class's own equals, so the result depends on the
        // field-by-field checks defined below.
        if (modbus != other.modbus) return false
        if (serial != other.serial) return false
        return usb == other.usb
    }

    /**
     * Both fields have defaults, so Modbus() gives slave 0u with the first-register offset flag
     * off.
     */
    open class Modbus(var slave: UInt = 0u,
                      var offsetFirstRegister: Boolean = false) {

        override fun toString(): String {
            return "Modbus[ slave: ${slave}, offsetFirstRegister: ${offsetFirstRegister},  ]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Modbus

            if (slave != other.slave) return false
            return offsetFirstRegister == other.offsetFirstRegister
        }

        companion object {
        }
    }

    /**
     * Only the baud rate, timeout and the two flags have defaults; all six SerialSettings values
     * must always be passed in.
     */
    open class Serial(var baudRate: UInt = 0u,
                      var identification: Boolean = false,
                      var ledStatus: Boolean = false,
                      var physicalPort: SerialSettings.PhysicalPort,
                      var stopBits: SerialSettings.StopBits,
                      var bitParity: SerialSettings.BitParity,
                      var dataBits: SerialSettings.DataBits,
                      var handshakeDelimiter: SerialSettings.HandshakeDelimiter,
                      var hardwareFlowControl: SerialSettings.HardwareFlowControl,
                      var timeout: UInt = 0u) {

        /**
         * Enum settings print through rawValue, so the text shows their numeric codes, not their
         * constant names.
         */
        override fun toString(): String {
            return "Serial[ baudRate: ${baudRate}, identification: ${identification}, ledStatus: ${ledStatus}, " +
                    "physicalPort: ${physicalPort.rawValue}, stopBits: ${stopBits.rawValue}, " +
                    "bitParity: ${bitParity.rawValue}, dataBits: ${dataBits.rawValue}, " +
                    "handshakeDelimiter: ${handshakeDelimiter.rawValue}, " +
                    "hardwareFlowControl: ${hardwareFlowControl.rawValue}, timeout: ${timeout},  ]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Serial

            if (baudRate != other.baudRate) return false
            if (identification != other.identification) return false
            if (ledStatus != other.ledStatus) return false
            if (physicalPort != other.physicalPort) return false
            if (stopBits != other.stopBits) return false
            if (bitParity != other.bitParity) return false
            if (dataBits != other.dataBits) return false
            if (handshakeDelimiter != other.handshakeDelimiter) return false
            if (hardwareFlowControl != other.hardwareFlowControl) return false
            return timeout == other.timeout
        }

        companion object {
        }
    }

    open class Usb(var aliases: List<UsbAlias>) {

        override fun toString(): String {
            return "Usb[ aliases: ${aliases},  ]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Usb

            // List equality compares aliases pairwise in order using UsbAlias.equals, so the same
            // aliases in a different order do not match, and an empty list matches only another
            // empty list.
            return aliases == other.aliases
        }

        companion object {
        }
    }

    /**
     * pid, vid and equ all default to 0u, so UsbAlias() describes an all-zero alias.
     */
    open class UsbAlias(var pid: UInt = 0u,
                        var vid: UInt = 0u,
                        var equ: UInt = 0u) {

        override fun toString(): String {
            return "UsbAlias[ pid: ${pid}, vid: ${vid}, equ: ${equ},  ]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as UsbAlias

            if (pid != other.pid) return false
            if (vid != other.vid) return false
            return equ == other.equ
        }

        companion object {
        }
    }

    companion object {
    }
}
