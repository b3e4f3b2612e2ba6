/*
 * Holds one request to the device as a method, a command path and an optional body, and carries it
 * across Android parcels. The constructor expands a bare id into a full path. writeToParcel and
 * the parcel constructor must read and write fields in the same order. equals and hashCode treat a
 * null body and an empty body as the same.
 */
package com.gartaria.android.device.device.impl.request

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.core.util.Helper
import com.gartaria.android.device.api.client.request.Header

/**
 * Command sent to the device.
 * It is used as Tap header analog
 * By default it targets target only (NODE 1029)
 */
class Command : Parcelable {

  /**
   * Outside the class, this can still be replaced through setHeader, which stores the value
   * without the path expansion the constructor applies.
   */
  var command = ""
    protected set
  var method: TapRequestFrame.MethodType
  var data: ByteArray? = null


  /**
   * @param method [REST method type][TapRequestFrame.MethodType]
   * @param data Data to be send
   * @param Cmd Command in format {node}/[{socket}]/{request id}. If there is no '/' character, command consider as ID. Slave device ID = 1029
   */
  @JvmOverloads
  constructor(method: TapRequestFrame.MethodType, Cmd: String, data: ByteArray? = null) {
    this.data = data;
    var cmd = Cmd;
    // Only a string without '/' is expanded. For example, "42" with GET gives "/1029/42/4", while
    // "42" with PUT or POST gives "/1029/42/5".
    if ("/" !in cmd) {
      cmd = if (method == TapRequestFrame.MethodType.GET) {
        "/1029/${Cmd}/4"
      } else {
        "/1029/${Cmd}/5"
      }
    }
    this.method = method;
    this.command = cmd;
    this.data = data;
  }

  /**
   * Reads the fields in the order writeToParcel wrote them: string, method byte, then byte array.
   * A null string becomes "".
   */
  constructor(parcel: Parcel) {
    this.command = parcel.readString() ?: ""
    val wayByte = parcel.readByte()
    method = try {
      TapRequestFrame.MethodType.from(wayByte.toLong())
    } catch (e: IllegalArgumentException) {
      Log.wtf(TAG, "Cannot get corresponding command from byte: ${wayByte}")
      // A byte that maps to no method is logged and then rethrown as InternalError, so a bad
      // parcel fails hard instead of yielding a Command with no method.
      throw InternalError("Should not happen: ${e.message}");
    }
    // createByteArray yields null when a null array was written, so a null body survives the round
    // trip.
    data = parcel.createByteArray()
  }

  /**
   * Gets an [Header] based on this command.
   * @return Header created from command.
   */
  fun getHeader(): Header {
    // Parses the current command string, so the result reflects any later setHeader call.
    return Header.fromString(command)
  }

  /**
   * Sets command
   */
  fun setHeader(id: String) {
    command = id;
  }

  /**
   * Sets body
   */
  fun setBody(data: ByteArray?) {
    this.data = data;
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(command)
    // The raw method code is narrowed to one byte, matching the readByte in the parcel
    // constructor.
    parcel.writeByte(method.asRawValue().toByte())
    parcel.writeByteArray(data)
  }

  /**
   * Determines was data was set
   */
  fun hasData(): Boolean {
    // True only for a non-null, non-empty array. Elvis binds tighter than '>', so null counts as
    // 0.
    if (data?.count() ?: 0 > 0) {
      return true
    } else {
      return false
    }
  }

  override fun toString(): String {
    return "${method.toString()} $command ${if (data == null) "" else "0x" + Helper.ByteArrayToHexString(data!!)}"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as Command

    if (command != other.command) return false
    if (method != other.method) return false
    return when {
      // If either side is null, only the sizes are compared. Null equals empty, but null never
      // equals a non-empty body.
      data == null || other.data == null -> {
        (data?.count() ?: 0) == (other.data?.count() ?: 0)
      }
      else -> data.contentEquals(other.data)
    }
  }

  override fun hashCode(): Int {
    var result = command.hashCode()
    result = 31 * result + method.hashCode()
    // Null and empty data both hash to 0, as equals counts them equal.
    result = 31 * result + (data?.takeIf { it.isNotEmpty() }?.contentHashCode() ?: 0)
    return result
  }

  /**
   * After this call, equals and hashCode treat the command the same as one with an empty body.
   */
  fun unsetBody() {
    data = null
  }

  companion object {

    private const val TAG = "CommandMessage"

    @JvmStatic
    fun GET(header: String): Command {
      return Command(TapRequestFrame.MethodType.GET, header)
    }

    @JvmStatic
    fun GET(header: String, data: ByteArray?): Command {
      return Command(TapRequestFrame.MethodType.GET, header, data)
    }

    @JvmStatic
    fun PUT(header: String, body: ByteArray?): Command {
      return Command(TapRequestFrame.MethodType.PUT, header, body)
    }

    @JvmStatic
    fun PUT(header: String): Command {
      return Command(TapRequestFrame.MethodType.PUT, header, null)
    }

    @JvmStatic
    fun POST(s: String): Command {
      return POST(s, null);
    }

    @JvmStatic
    fun POST(header: String, body: ByteArray?): Command {
      return Command(TapRequestFrame.MethodType.POST, header, body)
    }

    @JvmStatic
    fun create(from: TapRequestFrame.MethodType, id: String, data: ByteArray?): Command {
      return Command(from, id, data)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<Command> = object : Parcelable.Creator<Command> {
      override fun createFromParcel(parcel: Parcel): Command {
        return Command(parcel)
      }

      override fun newArray(size: Int): Array<Command?> {
        return arrayOfNulls(size)
      }
    }
  }
}
