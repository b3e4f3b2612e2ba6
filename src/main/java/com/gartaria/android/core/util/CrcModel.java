package com.gartaria.android.core.util;

/**
 * Example for CRC-CCITT (0xFFFF): width=16 poly=0x1021 init=0xffff refin=false refout=false xorout=0x0000 check=0x29b1 name="CRC-16/CCITT-FALSE"
 * Example for CRC-DNP (0xA6): width=16 poly=0x3d65 init=0x0000 refin=true refout=true xorout=0xffff check=0xea82 name="CRC-16/DNP"
 */
public class CrcModel {

    /**
     * Parameter set for a generic CRC; the fields follow the names in the examples above.
     */
    public int width;
    public long poly;
    public long reg;
    public boolean refin;
    public boolean refot;
    public long xorot;
    public long init;
}
