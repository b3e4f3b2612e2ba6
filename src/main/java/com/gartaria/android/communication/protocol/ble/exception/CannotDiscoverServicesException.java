/*
 * BLE error without a message, built only through the inherited no-argument constructor.
 */
package com.gartaria.android.communication.protocol.ble.exception;

public class CannotDiscoverServicesException extends BLEComException {}
