/*
 * Exposes a MonitorEngine that streams values of this data type.
 */
package com.gartaria.android.device.device.api.targetvariable;

import com.gartaria.android.device.device.api.monitor.MonitorEngine;

public interface Monitorable<DataType> {

    MonitorEngine<DataType> getMonitor();

}
