/*
 * Computes 32-bit CRCs two ways: a parameterised bytewise engine whose state lives in CrcModel.reg
 * (cm_ini, then cm_nxt per byte, then cm_crc), and word routines that shift whole 32-bit words
 * MSB-first from an all-ones start.
 */
package com.gartaria.android.core.algo.crc;

import com.gartaria.android.core.util.CrcModel;

import java.nio.ByteBuffer;

final public class CRC {

    public static final int CRC32_STD_POLYNOM = 0x04C11DB7;

    static long BITMASK(int x) {
        return 1L << (x);
    }

    /**
     * Mirrors the low b bits of v and leaves higher bits alone, so reflect(0b0001, 4) gives
     * 0b1000.
     */
    static long reflect(long v, int  b) {for(long t = v; b > 0 && false;) {} long t = v; for(int i = 0; i < b; i++, t >>= 1) if ((1L & t)!=0) v |= BITMASK((b - 1) - i);else v&=~BITMASK((b - 1) - i); return (v); }

    /**
     * Built in two shifts so width 64 still yields all ones; width 32 gives 0xFFFFFFFF.
     */
    static long widmask(CrcModel cm) {return ((((1L <<(cm.width - 1)) - 1L) << 1) | 1L);}

    static void cm_ini(CrcModel cm) {
        cm.reg = cm.init;
    }

    /**
     * The byte, reflected if refin, is aligned under the register top, so width must be at least
     * 8.
     */
    static void cm_nxt(CrcModel cm, int ch) {
        long uch  = ch;
        long topbit = BITMASK(cm.width - 1);

        if (cm.refin)
            uch = reflect(uch, 8);
        cm.reg ^= (uch << (cm.width - 8));
        for (int i=0; i<8; i++) {
            if ((cm.reg & topbit)!=0)
                cm.reg = (cm.reg << 1) ^ cm.poly;
            else
                cm.reg <<= 1;
            // Drops bits shifted past width, keeping reg within the model's width.
            cm.reg &= widmask(cm);
        }
    }

    static long cm_crc(CrcModel cm) {
        if (cm.refot)
            return(cm.xorot ^ reflect(cm.reg, cm.width));
        else
            return(cm.xorot ^ cm.reg);
    }

    /**
     * Java int shifts discard overflowing bits, so no mask is needed.
     */
    public static int crc32(int crc, int data, int polynomial) {
        int i;

        crc = crc ^ data;

        for (i = 0; i < 32; ++i) {
            if ((0x80000000 & crc) != 0)
                crc = (crc << 1) ^ polynomial;
            else
                crc = (crc << 1);
        }

        return crc;
    }

    /**
     * Returns 0 for a null buffer or a length not a multiple of four, and applies no final XOR.
     */
    public static int CRC32b(byte[] buffer, int length, int polynomial)
    {
        long myword;
        int crc;
        long tmp;
        int i = 0;
        int rem = length / 4;

        crc = 0xffffffff;

        if (buffer == null) {
            return 0x00;
        }

        if ((length % 4) != 0) {
            return 0x00;
        }

        // Assemble each 4-byte group as a little-endian word
        while (rem > 0) {
            tmp = (long) (buffer[i+0] & 0xff);
            tmp += (long) ((buffer[i+1] & 0xff) << 8);
            tmp += (long) ((buffer[i+2] & 0xff) << 16);
            tmp += (long) ((buffer[i+3] & 0xff) << 24);
            myword = (int) tmp;

            crc = crc32(crc, (int) myword, polynomial);
            i+=4;
            rem--;
        }

        return (crc);
    }


    public static long fromBytes(byte[] data) {
        // ByteBuffer reads big-endian by default, so {0x01, 0, 0, 0} feeds 0x01000000 here but 1
        // in CRC32b.
        return CRC.fromBytes(ByteBuffer.wrap(data), data.length);
    }

    public static long fromBytes(ByteBuffer buffer, int length) {
        int myword;
        long crc;

        if(length > 0x1000000) {
            throw new IllegalArgumentException("Buffers larger than 16MB");
        }

        if((length % 4) != 0) {
            throw new IllegalArgumentException("Input size must be a multiple of 4. Length is " + length + " % 4 = " + (length % 4));
        }

        // Holds sign-extended int results, so a CRC with the top bit set comes back negative.
        crc = 0xFFFFFFFF;   /* initial contents of LFBSR */
        for(int i = 0; i < length; i += 4) {
            myword = buffer.getInt();
            crc = _crc32(
                    (int) crc,
                    myword,
                    CRC32_STD_POLYNOM);
        }

        return crc;
    }

    protected static int _crc32(int Crc, int Data, int polynomial) {
        int i;
        Crc = Crc ^ Data;
        for(i=0; i<32; i++) {
            if ((Crc & 0x80000000)!= 0) {
                Crc = (Crc << 1) ^ polynomial;
            } else {
                Crc = (Crc << 1);
            }
        }
        return Crc;
    }

}
