/*
 * Joins reading, writing and monitoring of one data type into one interface.
 */
package com.gartaria.android.device.device.api.targetvariable;

public interface VariableInteraction<DataType> extends Readable<DataType>, Writable<DataType>, Monitorable<DataType> {
}
