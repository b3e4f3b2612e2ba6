package com.gartaria.android.core.lwm2m.tlv;

import org.eclipse.leshan.tlv.TlvEncoder;

/**
 * This class provides TLV encoding facility.
 *
 * Refer to OMA Lightweight M2M specification for further information.
 */
public class TLVEncoder extends TlvEncoder {
  
}
