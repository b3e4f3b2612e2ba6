/*
 * Immutable pairing of an event id with an optional payload. The fields are public and final, and
 * the one-argument forms leave payload null.
 */
package com.gartaria.android.device.api.rx;

public class Event<DataType, EventType> {
    public final EventType id;
    public final DataType payload;

    public Event(EventType id, DataType payload) {
        this.id = id;
        this.payload = payload;
    }

    public Event(EventType id) {
        this(id, null);
    }

    /**
     * Static factory so the type arguments are inferred at the call site rather than written out.
     */
    public static <DataType, EventType> Event<DataType, EventType> fromType(EventType eventType) {
        return new Event<>(eventType);
    }

    @Override
    public String toString() {
        return "Event{" +
                "id=" + id +
                ", payload=" + payload +
                '}';
    }
}
