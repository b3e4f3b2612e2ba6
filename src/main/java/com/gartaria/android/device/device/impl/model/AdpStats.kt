/*
 * AdpStats is a mutable snapshot of counters and raw byte fields, grouped into nested classes:
 * Header with Version, State, Uart, Usb, Com and Intern, plus two top-level byte arrays. Each
 * class builds a bracketed "Name[ field: value, ... ]" string in toString. Each class's equals
 * compares fields one at a time and stops at the first mismatch. Nested groups are compared
 * through their own equals, and byte arrays are compared by content. Only the outer class
 * overrides hashCode, and it reads just the two top-level byte arrays.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

/**
 * All eight fields are var, so any group can be swapped after construction. equals looks at all
 * eight fields, while hashCode looks only at current and battery.
 */
open class AdpStats(
	var header: Header,
	var state: State,
	var uart: Uart,
	var usb: Usb,
	var current: ByteArray,
	var com: Com,
	var battery: ByteArray,
	var intern: Intern
) {

	/**
	 * Byte arrays are printed with hexstr because an array's own toString shows only its
	 * identity, not its bytes.
	 */
	override fun toString(): String {
		// Nested groups print through their own toString, so the output nests brackets. Each entry
		// keeps its trailing ", " before " ]", so the string ends in ",  ]" with two spaces.
		var str = "AdpStats"
		str += "[ "
		str += "header: " + header.toString() + ", "
		str += "state: " + state.toString() + ", "
		str += "uart: " + uart.toString() + ", "
		str += "usb: " + usb.toString() + ", "
		str += "current: " + current?.hexstr + ", "
		str += "com: " + com.toString() + ", "
		str += "battery: " + battery?.hexstr + ", "
		str += "intern: " + intern.toString() + ", "
		str += " ]"
		return str
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		// Because the classes are open, a subclass instance never equals a base instance here. A
		// null argument also fails this check, since other?.javaClass is then null.
		if (javaClass != other?.javaClass) return false

		// The class check above guarantees this cast cannot fail.
		other as AdpStats

		// This delegates to Header.equals, which in turn compares Version by value. Two separately
		// built stats with the same numbers therefore count as equal.
		if (header != other.header) return false
		if (state != other.state) return false
		if (uart != other.uart) return false
		if (usb != other.usb) return false
		// Kotlin's == on ByteArray compares references, so contentEquals is needed. For example,
		// two distinct byteArrayOf(1, 2) arrays match here.
		if (current != null) {
			if (other.current == null) return false
			if (!current.contentEquals(other.current)) return false
		} else if (other.current != null) return false
		// Com.equals compares its own byte array, nbComAdp, by content as well.
		if (com != other.com) return false
		if (battery != null) {
			if (other.battery == null) return false
			if (!battery.contentEquals(other.battery)) return false
		} else if (other.battery != null) return false
		if (intern != other.intern) return false

		return true
	}

	/**
	 * The nested groups hash by identity, so only the byte fields, compared by content in equals,
	 * feed the hash.
	 */
	override fun hashCode(): Int {
		// Equal objects have equal current and battery content, so they get equal hashes. With
		// both arrays empty, each contentHashCode is 1, which gives 31 * 1 + 1 = 32.
		return 31 * current.contentHashCode() + battery.contentHashCode()
	}

	/**
	 * errorCode defaults to 0, but version has no default and must always be supplied.
	 */
	open class Header (
		var version: Version,
		var errorCode: UInt = 0.toUInt()
	) {

		override fun toString(): String {
			var str = "Header"
			str += "[ "
			str += "version: " + version.toString() + ", "
			// UInt prints as an unsigned decimal, so the all-ones value shows as 4294967295, not
			// -1.
			str += "errorCode: " + errorCode.toString() + ", "
			str += " ]"
			return str
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as Header

			// Version is compared by value, not by identity.
			if (version != other.version) return false
			if (errorCode != other.errorCode) return false

			return true
		}

		companion object {
		}

	}

	/**
	 * All three parts default to 0, so Version() reads as 0.0.0. equals checks major, then minor,
	 * then patch.
	 */
	open class Version (
		var major: UInt = 0.toUInt(),
		var minor: UInt = 0.toUInt(),
		var patch: UInt = 0.toUInt()
	) {

		override fun toString(): String {
			var str = "Version"
			str += "[ "
			str += "major: " + major.toString() + ", "
			str += "minor: " + minor.toString() + ", "
			str += "patch: " + patch.toString() + ", "
			str += " ]"
			return str
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as Version

			if (major != other.major) return false
			if (minor != other.minor) return false
			if (patch != other.patch) return false

			return true
		}

		companion object {
		}

	}

	/**
	 * This holds a single flag that defaults to false.
	 */
	open class State (
		var usbDisconnected: Boolean = false
	) {

		override fun toString(): String {
			var str = "State"
			str += "[ "
			// The Boolean is concatenated directly and prints as true or false.
			str += "usbDisconnected: " + usbDisconnected + ", "
			str += " ]"
			return str
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as State

			if (usbDisconnected != other.usbDisconnected) return false

			return true
		}

		companion object {
		}

	}

	/**
	 * There are seven UInt counters, all defaulting to zero, so two Uart() instances compare
	 * equal.
	 */
	open class Uart (
		var nbPartityError: UInt = 0.toUInt(),
		var nbNoiseError: UInt = 0.toUInt(),
		var nbFrameError: UInt = 0.toUInt(),
		var nbDmaError: UInt = 0.toUInt(),
		var nbTxError: UInt = 0.toUInt(),
		var nbRxError: UInt = 0.toUInt(),
		var nbOverRun: UInt = 0.toUInt()
	) {

		override fun toString(): String {
			var str = "Uart"
			str += "[ "
			str += "nbPartityError: " + nbPartityError.toString() + ", "
			str += "nbNoiseError: " + nbNoiseError.toString() + ", "
			str += "nbFrameError: " + nbFrameError.toString() + ", "
			str += "nbDmaError: " + nbDmaError.toString() + ", "
			str += "nbTxError: " + nbTxError.toString() + ", "
			str += "nbRxError: " + nbRxError.toString() + ", "
			str += "nbOverRun: " + nbOverRun.toString() + ", "
			str += " ]"
			return str
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as Uart

			// Every counter must match, and the first difference returns false without checking
			// the rest.
			if (nbPartityError != other.nbPartityError) return false
			if (nbNoiseError != other.nbNoiseError) return false
			if (nbFrameError != other.nbFrameError) return false
			if (nbDmaError != other.nbDmaError) return false
			if (nbTxError != other.nbTxError) return false
			if (nbRxError != other.nbRxError) return false
			if (nbOverRun != other.nbOverRun) return false

			return true
		}

		companion object {
		}

	}

	/**
	 * There are six UInt counters, each defaulting to zero.
	 */
	open class Usb (
		var nbFail: UInt = 0.toUInt(),
		var nbTimeout: UInt = 0.toUInt(),
		var nbError: UInt = 0.toUInt(),
		var nbUnknownClass: UInt = 0.toUInt(),
		var nbDisconnect: UInt = 0.toUInt(),
		var nbOff: UInt = 0.toUInt()
	) {

		override fun toString(): String {
			var str = "Usb"
			str += "[ "
			str += "nbFail: " + nbFail.toString() + ", "
			str += "nbTimeout: " + nbTimeout.toString() + ", "
			str += "nbError: " + nbError.toString() + ", "
			str += "nbUnknownClass: " + nbUnknownClass.toString() + ", "
			str += "nbDisconnect: " + nbDisconnect.toString() + ", "
			str += "nbOff: " + nbOff.toString() + ", "
			str += " ]"
			return str
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as Usb

			if (nbFail != other.nbFail) return false
			if (nbTimeout != other.nbTimeout) return false
			if (nbError != other.nbError) return false
			if (nbUnknownClass != other.nbUnknownClass) return false
			if (nbDisconnect != other.nbDisconnect) return false
			if (nbOff != other.nbOff) return false

			return true
		}

		companion object {
		}

	}

	/**
	 * The three counters have defaults, but nbComAdp does not. Callers skipping the counters must
	 * name it, as in Com(nbComAdp = byteArrayOf()).
	 */
	open class Com (
		var txBufferOverRun: UInt = 0.toUInt(),
		var rxBufferOverRun: UInt = 0.toUInt(),
		var nbErrorSettings: UInt = 0.toUInt(),
		var nbComAdp: ByteArray
	) {

		override fun toString(): String {
			var str = "Com"
			str += "[ "
			str += "txBufferOverRun: " + txBufferOverRun.toString() + ", "
			str += "rxBufferOverRun: " + rxBufferOverRun.toString() + ", "
			str += "nbErrorSettings: " + nbErrorSettings.toString() + ", "
			// hexstr shows the bytes themselves rather than the array's identity.
			str += "nbComAdp: " + nbComAdp?.hexstr + ", "
			str += " ]"
			return str
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as Com

			if (txBufferOverRun != other.txBufferOverRun) return false
			if (rxBufferOverRun != other.rxBufferOverRun) return false
			if (nbErrorSettings != other.nbErrorSettings) return false
			// nbComAdp is compared by content, so a copied array with the same bytes still
			// matches.
			if (nbComAdp != null) {
				if (other.nbComAdp == null) return false
				if (!nbComAdp.contentEquals(other.nbComAdp)) return false
			} else if (other.nbComAdp != null) return false

			return true
		}

		companion object {
		}

	}

	/**
	 * None of the eight fields has a default, so every one must be given. The values stay as raw
	 * bytes and are not turned into numbers in this class.
	 */
	open class Intern (
		var time: ByteArray,
		var nbBoots: ByteArray,
		var nbShutdown: ByteArray,
		var nbAdpFault: ByteArray,
		var nbAdpMemFault: ByteArray,
		var nbAdpBusFault: ByteArray,
		var nbAdpUsageFault: ByteArray,
		var temperature: ByteArray
	) {

		override fun toString(): String {
			var str = "Intern"
			str += "[ "
			// Each field goes through hexstr, so the output shows its bytes in hex form.
			str += "time: " + time?.hexstr + ", "
			str += "nbBoots: " + nbBoots?.hexstr + ", "
			str += "nbShutdown: " + nbShutdown?.hexstr + ", "
			str += "nbAdpFault: " + nbAdpFault?.hexstr + ", "
			str += "nbAdpMemFault: " + nbAdpMemFault?.hexstr + ", "
			str += "nbAdpBusFault: " + nbAdpBusFault?.hexstr + ", "
			str += "nbAdpUsageFault: " + nbAdpUsageFault?.hexstr + ", "
			str += "temperature: " + temperature?.hexstr + ", "
			str += " ]"
			return str
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (javaClass != other?.javaClass) return false

			other as Intern

			// The fields are checked in declaration order, each by content. The first field whose
			// bytes differ ends the comparison with false.
			if (time != null) {
				if (other.time == null) return false
				if (!time.contentEquals(other.time)) return false
			} else if (other.time != null) return false
			if (nbBoots != null) {
				if (other.nbBoots == null) return false
				if (!nbBoots.contentEquals(other.nbBoots)) return false
			} else if (other.nbBoots != null) return false
			if (nbShutdown != null) {
				if (other.nbShutdown == null) return false
				if (!nbShutdown.contentEquals(other.nbShutdown)) return false
			} else if (other.nbShutdown != null) return false
			if (nbAdpFault != null) {
				if (other.nbAdpFault == null) return false
				if (!nbAdpFault.contentEquals(other.nbAdpFault)) return false
			} else if (other.nbAdpFault != null) return false
			if (nbAdpMemFault != null) {
				if (other.nbAdpMemFault == null) return false
				if (!nbAdpMemFault.contentEquals(other.nbAdpMemFault)) return false
			} else if (other.nbAdpMemFault != null) return false
			if (nbAdpBusFault != null) {
				if (other.nbAdpBusFault == null) return false
				if (!nbAdpBusFault.contentEquals(other.nbAdpBusFault)) return false
			} else if (other.nbAdpBusFault != null) return false
			if (nbAdpUsageFault != null) {
				if (other.nbAdpUsageFault == null) return false
				if (!nbAdpUsageFault.contentEquals(other.nbAdpUsageFault)) return false
			} else if (other.nbAdpUsageFault != null) return false
			if (temperature != null) {
				if (other.temperature == null) return false
				if (!temperature.contentEquals(other.temperature)) return false
			} else if (other.temperature != null) return false

			return true
		}

		companion object {
		}

	}

	companion object {
	}

}
