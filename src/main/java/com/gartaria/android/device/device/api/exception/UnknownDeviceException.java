package com.gartaria.android.device.device.api.exception;

/**
 * Exception thrown when the device is unknown
 */
public class UnknownDeviceException extends Exception {
}
