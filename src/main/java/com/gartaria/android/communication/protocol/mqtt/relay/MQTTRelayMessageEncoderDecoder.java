package com.gartaria.android.communication.protocol.mqtt.relay;

import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.core.util.Helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Relay messages carry a frame as upper-case hexadecimal text.
 */
public class MQTTRelayMessageEncoderDecoder implements EncoderDecoder<byte[], byte[]> {

    /**
     * Topic level of a device's relay topics: the SHA-256 of its serial number and net key in
     * hexadecimal, so that only those who know the net key find them.
     */
    public static String computeSubTopicKey(String serialNumber, String netKey) {
        try {
            // The serial number and net key are joined with a colon before hashing. Changing the
            // separator or the charset changes every relay topic.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((serialNumber + ":" + netKey).getBytes(StandardCharsets.UTF_8));
            return Helper.ByteArrayToHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected at run time.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] encode(byte[] frame) {
        // Each frame byte becomes two hex characters, so {0x0A, 0xFF} is sent as the ASCII text
        // "0AFF", twice the frame's length.
        return Helper.ByteArrayToHexString(frame).getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public byte[] decode(byte[] message) {
        // Reverses encode: the message bytes are read as ASCII hex text.
        return Helper.HexStringToByteArray(new String(message, StandardCharsets.US_ASCII));
    }
}
