package com.gartaria.android.device.api.rx;

import io.reactivex.Observable;

/**
 * Interface implemented by any class with internal event stream exposed.
 * @param <DataType>
 * @param <EventType>
 */
public interface GetEventStream<DataType, EventType> {
    /**
     * Stream of events from this object's internal event source.
     */
    Observable<Event<DataType, EventType>> getEventStreams();
}
