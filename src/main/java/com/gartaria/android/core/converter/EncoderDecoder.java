/*
 * Combines Encoder and Decoder so that values convert in both directions between the two types.
 */
package com.gartaria.android.core.converter;

public interface EncoderDecoder<DecodedType, EncodedType>
    extends Encoder<DecodedType, EncodedType>,
    Decoder<EncodedType, DecodedType> {

}
