/*
 * Memberless marker annotation kept only in source, so nothing reads it at run time.
 */
package com.gartaria.android.communication.protocol.ble;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ConnectionPriority {
}
