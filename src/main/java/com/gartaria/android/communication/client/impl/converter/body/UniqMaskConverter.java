/*
 * Converts a single value to and from a one-byte code by exact lookup in two maps, one for each
 * direction, which map() keeps in step. Decoding compares the body's integer value with every key,
 * and encoding looks up the value's integer and sends its last byte.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import android.util.Log;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.core.util.Helper;

import java.util.Map;
import java.util.stream.Collectors;

public class UniqMaskConverter<ResultType> implements BodyConverter<ResultType> {
	private static final String TAG = "UniqMaskConverter";

    private final Map<Integer, ResultType> decodeMapping;
	private final Map<ResultType, Integer> encodeMapping;

	/**
	 * Builds the reverse map with Collectors.toMap, which throws IllegalStateException if two
	 * codes map to the same value.
	 */
	public static <ResultType> UniqMaskConverter create(Map<Integer, ResultType> decodeMapping) {
        return new UniqMaskConverter<>(
                decodeMapping,
                decodeMapping
                        .entrySet()
                        .stream()
                        .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey))
        );
    }

	public UniqMaskConverter(Map<Integer, ResultType> decodeMapping, Map<ResultType, Integer> encodeMapping) {
		this.decodeMapping = decodeMapping;
		this.encodeMapping = encodeMapping;
	}

	/**
	 * Returns this so that calls can be chained; both maps must be mutable for this to work.
	 */
	public UniqMaskConverter<ResultType> map(Integer value, ResultType result) {
		this.decodeMapping.put(value, result);
		this.encodeMapping.put(result, value);
		return this;
	}

	/**
	 * Scans the map for an exact key match, not a bit test; when nothing matches it logs an error
	 * and returns null.
	 */
	public static <ResultType> ResultType decodeFromMap(int value, Map<Integer, ResultType> mapping) {
		for (Map.Entry<Integer, ResultType> entry : mapping.entrySet()) {
			int mask = entry.getKey();
			if(value == mask) {
				Log.v(TAG, "Found corresponding code: " + entry.getValue());
				return entry.getValue();
			}
		}
		Log.e(TAG, "No matching code for message: " + value);
		return null;
	}

	public static <T> T decodeFromMap(byte[] data, Map<Integer,T> mapping) {
		// A null body gives null without logging anything.
		if(data == null) {
			return null;
		}
		int value = Helper.OpaqueToInt(data);
		return decodeFromMap(value, mapping);
	}

	@Override
	public ResultType decode(byte[] data) {
		return decodeFromMap(data, decodeMapping);
	}

	public Map<Integer, ResultType> getDecodeMapping() {
		return this.decodeMapping;
	}

    @Override
    public byte[] encode(ResultType resultType) throws Exception {
        return encodeFromMap(resultType, encodeMapping);
    }

    public static <ResultType> byte[] encodeFromMap(ResultType resultType, Map<ResultType, Integer> encodeMapping){
        Integer value = encodeMapping.get(resultType);
        // An unmapped value throws InternalError, with a message that lists the keys that are
        // mapped.
        if(value == null) {
        	throw new InternalError("No mapping for type: " + resultType + " (Available: " + encodeMapping.keySet().toString() + ")");
		}
        byte[] result = Helper.IntToOpaque(value, 4);
        // Only the last byte of the 4-byte value is sent
        return new byte[]{result[3]};
    }
}
