/*
 * Converts a bit field to the list of all mapped values whose masks it contains, and converts a
 * list back to the OR of their masks. Decoding and encoding each use their own map, and the
 * constructors and map() keep the two in step. The static helpers do the actual conversion.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import android.util.Log;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.core.util.Helper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultipleMaskConverter<ResultType> implements BodyConverter<List<ResultType>> {
	private static final String TAG = "UniqMaskConverter";

    private final Map<Integer, ResultType> decodeMapping;
	private final Map<ResultType, Integer> encodeMapping;
	private int length = 1; // TODO: Make a option


	/**
	 * Builds the reverse map from decodeMapping; if two masks share a value, the mask iterated
	 * last wins.
	 */
	public MultipleMaskConverter(Map<Integer, ResultType> decodeMapping) {
		this.decodeMapping = decodeMapping;
		this.encodeMapping = new HashMap<>();
		for (Map.Entry<Integer, ResultType> entry : decodeMapping.entrySet()) {
			this.encodeMapping.put(entry.getValue(), entry.getKey());
		}
	}

	/**
	 * Both maps are stored as given, so the caller must keep each one the inverse of the other.
	 */
	public MultipleMaskConverter(Map<Integer, ResultType> decodeMapping, Map<ResultType, Integer> encodeMapping) {
		this.decodeMapping = decodeMapping;
		this.encodeMapping = encodeMapping;
	}

	public MultipleMaskConverter<ResultType> map(Integer value, ResultType result) {
		this.decodeMapping.put(value, result);
		this.encodeMapping.put(result, value);
		return this;
	}

	public static <ResultType> List<ResultType> _decode(byte[] data, Map<Integer, ResultType> mapping) {
		int bits = Helper.OpaqueToInt(data);
		List<ResultType> results = new LinkedList<>();
		for (Map.Entry<Integer, ResultType> entry : mapping.entrySet()) {
            int mask = entry.getKey();
            // Without this branch a zero mask would match every input, because bits & 0 is always
            // 0.
            if(mask == 0) {
                if(bits == 0) {
                    Log.v(TAG, "Found corresponding code: " + entry.getValue());
                    // A zero mask only matches when no bit is set
                    results.add(entry.getValue());
                }
                continue;
            }
            // For example, bits 0x05 match masks 0x01, 0x04 and 0x05 but not 0x02.
            if ((bits & mask) == mask) {
				Log.v(TAG, "Found corresponding code: " + entry.getValue());
				results.add(entry.getValue());
			}
		}
		return results;
	}

	@Override
	public List<ResultType> decode(byte[] data) {
		return _decode(data, decodeMapping);
	}

	public Map<Integer, ResultType> getDecodeMapping() {
		return this.decodeMapping;
	}

    @Override
    public byte[] encode(List<ResultType> data) throws Exception {
        return _encode(data, encodeMapping, length);
    }

    public static <ResultType> byte[] _encode(List<ResultType> data,
                                              Map<ResultType, Integer> mapping,
                                              int length){
		// ORs together the masks of all the values: masks 0x01 and 0x04 give 0x05, and an empty
		// list gives 0. A value missing from the map makes get return null, and unboxing it throws
		// NullPointerException.
		int result = 0;
		for (ResultType entry : data) {
		    result |= mapping.get(entry);
		}
        return Helper.IntToOpaque(result, length);
    }
}
