/*
 * Builds TLV-encoded byte arrays. Create_Header packs an element type, a one- or two-byte id and a
 * length field into a header of two to six bytes, and lwm2m_opaqueToTLV puts that header in front
 * of a data array. The type takes the top two bits of the first byte: 0x00, 0x40, 0x80 or 0xC0.
 */
package com.gartaria.android.core.util;

public final class Tlv {
    //--- STRUCTS/ENUMS/TYPES ----------
    public enum Lwm2m_tlv_type {
        TLV_OBJECT_INSTANCE,
        TLV_RESSOURCE_INSTANCE,
        TLV_MULTIPLE_INSTANCE,
        TLV_RESSOURCE;
    }

    //--------------------------------------------------------------------------
    //                         S T A T I C    M E M B E R S
    //--------------------------------------------------------------------------
    public static byte[] Create_Header(final Lwm2m_tlv_type type, int id, int data_len) {
        // The header starts as the type byte plus one id byte. It grows by one byte for a two-byte
        // id, and by one to three bytes for the length.
        int header_len = 2;
        byte[] header = new byte[6];
        header[0] = 0;

        switch (type) {
            case TLV_OBJECT_INSTANCE:
                header[0] |= (byte)0x00;
                break;
            case TLV_RESSOURCE_INSTANCE:
                header[0] |= (byte)0x40;
                break;
            case TLV_MULTIPLE_INSTANCE:
                header[0] |= (byte)0x80;
                break;
            case TLV_RESSOURCE:
                header[0] |= 0xC0;
                break;
            default:
                return null;
        }

        // An id above 0xFFFF cannot be encoded, so null is returned.
        if (id > 0xFFFF)
            return null;
        else if (id > 0xFF) {
            // An id above 0xFF sets 0x20 and is written as two big-endian bytes, so id 300 gives
            // 01 2C.
            header[0] |= 0x20;
            header[1] = (byte) (id >> 8 & 0xFF);
            header[2] = (byte) (id & 0xFF);
            header_len++;
        } else {
            header[1] = (byte) id;
        }

        // A length up to 7 goes in the low three bits of the first byte, so TLV_RESSOURCE with id
        // 5 and three data bytes gives C3 05. Longer lengths set 0x08, 0x10 or 0x18 to mark one,
        // two or three length bytes.
        if (data_len <= 7) {
            header[0] += data_len;
        } else if (data_len <= 0xFF) {
            header[0] |= 0x8;
            header[header_len] = (byte) data_len;
            header_len++;
        } else if (data_len <= 0xFFFF) {
            header[0] |= 0x10;
            header[header_len] = (byte) (data_len >> 8 & 0xFF);
            header[header_len + 1] = (byte) (data_len & 0xFF);
            header_len += 2;
        } else if (data_len <= 0xFFFFFF) {
            header[0] |= 0x18;
            header[header_len] = (byte) (data_len >> 16 & 0xFF);
            header[header_len + 1] = (byte) (data_len >> 8 & 0xFF);
            header[header_len + 2] = (byte) (data_len & 0xFF);
            header_len += 3;
        }

        // Copies only the used part of the six-byte scratch buffer.
        byte[] tmp = new byte[header_len];
        for (int i = 0; i < header_len; i++)
            tmp[i] = header[i];

        return tmp;
    }


    public static byte[] lwm2m_opaqueToTLV(final Lwm2m_tlv_type type, int /* uint16_t */ id, byte[] dataP) {

        byte[] buffer = null;

        // Masking the id to 16 bits keeps Create_Header from rejecting it for size, so 70000
        // becomes 4464.
        byte[] header = Create_Header(type, id & 0xFFFF, dataP.length);

        if (header != null) {
            buffer = new byte[(header.length + dataP.length)];

            for (int i = 0; i < header.length; i++)
                buffer[i] = header[i];

            for (int i = 0; i < dataP.length; i++)
                buffer[header.length + i] = dataP[i];
        }
        return buffer;
    }
}
