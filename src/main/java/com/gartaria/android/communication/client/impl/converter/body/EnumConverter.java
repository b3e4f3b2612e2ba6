/*
 * Converts enum constants that supply their own byte encoding through the EnumMapping interface.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;

import java.util.Arrays;

public class EnumConverter<DataType extends Enum<?> & EnumConverter.EnumMapping>
        implements BodyConverter<DataType>
{

    public interface EnumMapping {
        byte[] getBytes();
    }

    private final Class<DataType> clazz;

    public EnumConverter(Class<DataType> clazz) {
        this.clazz = clazz;
    }

    /**
     * Scans every constant of clazz and returns the first one whose bytes equal data by content.
     * It returns null when none match, and null data matches only a constant whose getBytes
     * returns null.
     */
    @Override
    public DataType decode(byte[] data) {
        DataType[] values = clazz.getEnumConstants();
        for (DataType value : values) {
            byte[] bytes = value.getBytes();
            if (Arrays.equals(bytes, data)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public byte[] encode(DataType value) throws Exception {
        return value.getBytes();
    }

    public enum Test {

        ;
    }
}
