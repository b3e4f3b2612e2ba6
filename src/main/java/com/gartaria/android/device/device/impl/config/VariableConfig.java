/*
 * Describes one device variable by id, name, element count and the BodyConverter that maps between
 * its bytes and a Java value, and hands that converter out through GetBodyConverter. Each static
 * factory fixes the Java type through the converter it picks and always sets a length of 1, so
 * configs built this way are never arrays. Names default to "var_" followed by the id.
 */
package com.gartaria.android.device.device.impl.config;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.communication.client.impl.converter.body.BooleanConverter;
import com.gartaria.android.communication.client.impl.converter.body.EnumConverter;
import com.gartaria.android.communication.client.impl.converter.body.FloatConverter;
import com.gartaria.android.communication.client.impl.converter.body.SignedIntegerConverter;
import com.gartaria.android.communication.client.impl.converter.body.UnsignedIntegerConverter;
import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.device.device.api.GetBodyConverter;

import kotlin.UInt;

public class VariableConfig<DataType> implements GetBodyConverter<DataType> {

    private int id;
    private int length;
    private String name;
    private int acqFreq;
    private BodyConverter<DataType> converter;

    /**
     * The id-only form delegates with a generated name, e.g. FLOAT(7) is named "var_7".
     */
    public static VariableConfig<Float> FLOAT(int id) {
        return FLOAT(id, "var_" + id);
    }

    public static VariableConfig<Float> FLOAT(int id, String name) {
        return new VariableConfig<>(id, name, 1, FloatConverter.instance());
    }

    public static VariableConfig<UInt> UINT32(int id) {
        return UINT32(id, "var_" + id);
    }

    public static VariableConfig<UInt> UINT32(int id, String name) {
        return new VariableConfig<>(id, name, 1, UnsignedIntegerConverter.uint32());
    }

    public static VariableConfig<Integer> INT32(int id) {
        return INT32(id, "var_" + id);
    }

    /**
     * Reachable only through the public INT32(int), unlike the public named overloads of FLOAT and
     * UINT32; BOOLEAN(int, String) below is restricted the same way.
     */
    private static VariableConfig<Integer> INT32(int id, String name) {
        return new VariableConfig<>(id, name, 1, SignedIntegerConverter.int32());
    }

    public static VariableConfig<Boolean> BOOLEAN(int id) {
        return BOOLEAN(id, "var_" + id);
    }

    private static VariableConfig<Boolean> BOOLEAN(int id, String name) {
        return new VariableConfig<>(id, name, 1, BooleanConverter.instance());
    }

    /**
     * Builds an EnumConverter from the class, which must be an enum that also implements
     * EnumConverter.EnumMapping. There is no id-only overload, so a name is required.
     */
    public static <EnumType extends Enum<?>& EnumConverter.EnumMapping> VariableConfig<EnumType> ENUM(int id, Class<EnumType> enumClass, String name) {
        return new VariableConfig<>(id, name, 1, new EnumConverter<>(enumClass));
    }


    public VariableConfig(int id, String name, int length, BodyConverter<DataType> converter) {
        this.id = id;
        this.length = length;
        this.name = name;
        this.acqFreq = acqFreq;
        this.converter = converter;
    }

    /**
     * Typed as byte[] with a null converter, so getBodyConverter returns null for this config.
     */
    public static VariableConfig<byte[]> createRawValue(int id) {
        return new VariableConfig<>(id, "var_" + id, 1, null);
    }

    public String getName() {
        return name;
    }

    @Override
    public EncoderDecoder<DataType, byte[]> getBodyConverter() {
        return this.converter;
    }

    public int getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public int getAcqFreq() {
        return acqFreq;
    }

    /**
     * A length above 1 marks an array; every config built by this class's factories has length 1.
     */
    public boolean isArray() {
        return length > 1;
    }

    @Override
    public String toString() {
        return "VariableConfig{" +
            "name='" + name + '\'' +
            ", id=" + id +
            ", length=" + length +
            ", acqFreq=" + acqFreq +
            ", converter=" + converter +
            '}';
    }
}
