/*
 * Holds one batch of events in order; getEntities returns the live list, so callers fill a batch
 * by adding to it.
 */
package com.jalmelio.sdk.statistics.event;

import com.jalmelio.sdk.statistics.event.pb.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 一批待上报的事件
 */
public class EventData {

    private final List<Event> entities = new ArrayList<>();

    public EventData() {
    }

    /**
     * Copies the references, so later changes to events leave this batch as it is.
     */
    public EventData(List<Event> events) {
        entities.addAll(events);
    }

    public List<Event> getEntities() {
        return entities;
    }
}
