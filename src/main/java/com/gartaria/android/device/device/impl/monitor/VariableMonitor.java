/*
 * Wraps a Readable in a GenericMonitorEngine whose puller calls read on each tick, using the
 * engine's default options.
 */
package com.gartaria.android.device.device.impl.monitor;

import com.gartaria.android.device.device.api.monitor.MonitorEngine;

public class VariableMonitor {

    public static <DataType> MonitorEngine<DataType> create(
            com.gartaria.android.device.device.api.targetvariable.Readable<DataType> readable
    ) {
        return new GenericMonitorEngine<>(readable::read);
    }

}
