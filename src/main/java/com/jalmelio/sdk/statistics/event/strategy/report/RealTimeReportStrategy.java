/*
 * Sends the events the caller has already put in eventData, in a single attempt, and touches the
 * store only when that attempt fails. In that case onReportFailure adds each event to the store so
 * a later batch report can send it.
 */
package com.jalmelio.sdk.statistics.event.strategy.report;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventStore;
import com.jalmelio.sdk.statistics.event.pb.model.Event;

/**
 * 实时上报 (onEventNow): 立即上报这些事件, 失败时存入本地存储, 由批量上报重试
 */
public class RealTimeReportStrategy extends EventReportStrategy {

    public static final int TYPE = 2;

    private final EventStore store;

    public RealTimeReportStrategy(EventStore store) {
        this.store = store;
    }

    @Override
    public void report(EventData eventData) {
        // Only one try is made, unlike the batch loop; prepareData only checks the list, so an
        // empty list skips the send.
        if (prepareData(eventData) && isSatisfiedToReport(eventData)) {
            reportData(eventData);
        }
    }

    @Override
    public boolean prepareData(EventData eventData) {
        return !eventData.getEntities().isEmpty();
    }

    @Override
    protected void onReportSuccess(EventData eventData) {
    }

    @Override
    protected void onReportFailure(EventData eventData) {
        for (Event event : eventData.getEntities()) {
            store.add(event);
        }
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
