/*
 * Writes one value of the data type; failures surface as checked exceptions.
 */
package com.gartaria.android.device.device.api.targetvariable;

public interface Writable<DataType> {

    void write(DataType value) throws Exception;

}
