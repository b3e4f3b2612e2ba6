/*
 * Reads and writes a LocalTime as nine consecutive readUnsigned4/writeUnsigned4 values. The order
 * is fixed: seconds, minutes, hours, day of month, month, year, day of week, day of year, then
 * isdst. The reader and writer must keep identical order, because nothing in the stream marks
 * which field a value belongs to.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.LocalTime

fun TapStreamReader.readLocalTime() : LocalTime {
    val seconds = readUnsigned4()
    val minutes = readUnsigned4()
    val hours = readUnsigned4()
    val dayOfMonth = readUnsigned4()
    val month = readUnsigned4()
    val year = readUnsigned4()
    val dayOfWeek = readUnsigned4()
    val dayOfYear = readUnsigned4()
    val isdst = readUnsigned4()

    // Arguments are passed positionally, so this order must match the LocalTime constructor.
    return LocalTime(
            seconds,
            minutes,
            hours,
            dayOfMonth,
            month,
            year,
            dayOfWeek,
            dayOfYear,
            isdst
    )
}

fun TapStreamWriter.writeLocalTime(model: LocalTime): TapStreamWriter {
    this.writeUnsigned4(model.seconds)
    this.writeUnsigned4(model.minutes)
    this.writeUnsigned4(model.hours)
    this.writeUnsigned4(model.dayOfMonth)
    this.writeUnsigned4(model.month)
    this.writeUnsigned4(model.year)
    this.writeUnsigned4(model.dayOfWeek)
    this.writeUnsigned4(model.dayOfYear)
    this.writeUnsigned4(model.isdst)
    // Returns the receiver so calls can be chained.
    return this;
}
