/*
 * Log levels starting with NO_LOG, with ordinals in declaration order.
 */
package com.gartaria.android.device.api.client;

public enum LogLevel {
    NO_LOG, LOG_APP, LOG_SERVICE, LOG_PROT, LOG_KEOCOM
}
