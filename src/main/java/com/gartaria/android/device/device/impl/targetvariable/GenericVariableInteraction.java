/*
 * Reads and writes one device variable described by a GenericVariable through a TargetService.
 * Values are converted between DataType and raw bytes by an optional EncoderDecoder. read sends a
 * readAddress call and decodes the body. write encodes the value, sends a MemoryWriteInfo and
 * throws DeviceResponseError when the response is not successful. The monitor is created lazily
 * and polls this same read method.
 */
package com.gartaria.android.device.device.impl.targetvariable;

import com.gartaria.android.core.converter.EncoderDecoder;
import com.gartaria.android.device.device.api.GetBodyConverter;
import com.gartaria.android.device.device.api.monitor.MonitorEngine;
import com.gartaria.android.device.device.api.service.definition.TargetService;
import com.gartaria.android.device.device.api.targetvariable.VariableInteraction;
import com.gartaria.android.device.device.impl.config.GenericVariable;
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo;
import com.gartaria.android.device.device.impl.monitor.VariableMonitor;
import com.gartaria.android.device.device.impl.response.DeviceResponseError;
import com.gartaria.android.device.device.impl.response.TapResponse;

import kotlin.Unit;

public class GenericVariableInteraction<DataType>
        implements VariableInteraction<DataType>, GetBodyConverter<DataType> {

    private MonitorEngine<DataType> monitor;
    private TargetService service;
    private GenericVariable config;
    private final EncoderDecoder<DataType, byte[]> converter;

    public GenericVariableInteraction(
            TargetService service,
            GenericVariable config,
            EncoderDecoder<DataType, byte[]> converter
    ) {
        this.service = service;
        this.config = config;
        this.converter = converter;
    }

    @Override
    public DataType read() throws Exception {
        // execute() blocks until the call returns; the body is decoded only when a converter was
        // supplied.
        byte[] data = this.service.readAddress(this.config).execute().body();
        EncoderDecoder<DataType, byte[]> converter = this.converter;
        if (converter != null) {
            return converter.decode(data);
        } else {
            // Without a converter the raw bytes are returned as DataType, which only fits when
            // DataType is byte[].
            return (DataType) data;
        }
    }

    @Override
    public void write(DataType value) throws Exception {
        EncoderDecoder<DataType, byte[]> converter = this.converter;
        byte[] data;
        if (converter != null) {
            data = converter.encode(value);
        } else {
            // Without a converter the value must already be a byte[], or this cast throws
            // ClassCastException.
            data = (byte[]) value;
        }

        TapResponse<Unit> response = this.service.writeAddress(new MemoryWriteInfo(
                this.config,
                data
        )).execute();

        // The DeviceResponseError message holds the response's status code and its translated text
        // when one exists.
        if (!response.isSuccessful()) {
            throw DeviceResponseError.create(response);
        }
    }

    @Override
    public MonitorEngine<DataType> getMonitor() {
        // Created once and cached, so every caller shares one engine and its polling state.
        if (this.monitor == null) {
            this.monitor = VariableMonitor.create(this);
        }
        return this.monitor;
    }

    @Override
    public EncoderDecoder<DataType, byte[]> getBodyConverter() {
        return this.converter;
    }
}
