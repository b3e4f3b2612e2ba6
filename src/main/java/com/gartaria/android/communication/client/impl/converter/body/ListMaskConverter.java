/*
 * Decodes a bit field into the list of every mapped value whose mask bits are all set in it.
 */
package com.gartaria.android.communication.client.impl.converter.body;

import com.gartaria.android.communication.client.api.converter.body.BodyConverter;
import com.gartaria.android.core.util.Helper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListMaskConverter<ResultType> implements BodyConverter<List<ResultType>> {

    /**
     * When a map is passed to the constructor it is stored as given, so map() also changes the
     * caller's map.
     */
    HashMap<Integer, ResultType> mapping;

    public ListMaskConverter() {
        this.mapping = new HashMap<Integer, ResultType>();
    }

    public ListMaskConverter(HashMap<Integer, ResultType> mapping) {
        this.mapping = mapping;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public ListMaskConverter<ResultType> map(Integer value, ResultType result) {
        mapping.put(value, result);
        return this;
    }

    @Override
    public List<ResultType> decode(byte[] bytes) {
        List<ResultType> results = new LinkedList<ResultType>();
        int bits = Helper.OpaqueToInt(bytes);

        // Results come in HashMap iteration order, not mask order, and a mask of 0 always matches.
        // For example, bits 0b0110 match masks 0b0010 and 0b0110 but not 0b0011.
        for (Map.Entry<Integer, ResultType> entry: mapping.entrySet()) {
            int mask = entry.getKey();
            if ((bits & mask) == mask) {
                results.add(entry.getValue());
            }
        }

        return results;
    }

    public HashMap getMapping() {
        return this.mapping;
    }

    @Override
    public byte[] encode(List<ResultType> resultTypes) throws Exception {
        throw new Error("Not implemented yet");
    }
}
