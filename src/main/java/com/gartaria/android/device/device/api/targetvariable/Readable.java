/*
 * Reads one value of the data type, allowing any checked exception.
 */
package com.gartaria.android.device.device.api.targetvariable;

public interface Readable<DataType> {

    DataType read() throws Exception;

}
