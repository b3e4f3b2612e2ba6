package com.gartaria.android.core.lwm2m.tlv;

import org.eclipse.leshan.tlv.TlvDecoder;

/**
 * This class provides TLV decoding facility.
 *
 * Refer to OMA Lightweight M2M specification for further information.
 */
public class TLVDecoder extends TlvDecoder {
  
}
