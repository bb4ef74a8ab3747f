/*
 * Sends the stored events in batches. Each pass refills the shared EventData with up to
 * MAX_PER_REQUEST events from store.peek and sends them through reportData. onReportSuccess
 * removes the events just sent, so the next peek moves on. A failed send stops the loop and leaves
 * the events in the store for a later call.
 */
package com.jalmelio.sdk.statistics.event.strategy.report;

import com.jalmelio.sdk.statistics.event.EventData;
import com.jalmelio.sdk.statistics.event.EventStore;

/**
 * 批量上报: 从本地存储里取出最早的事件, 每次最多 MAX_PER_REQUEST 个, 直到全部上报或一次失败。
 * 上报成功的事件从存储中删除, 失败的留在存储里等下次。
 */
public class BatchReportStrategy extends EventReportStrategy {

    public static final int TYPE = 1;

    /**
     * Cap per request: with all sends succeeding, a store holding 120 events goes out as 50, 50
     * and 20 over three passes, and the fourth peek finds nothing.
     */
    private static final int MAX_PER_REQUEST = 50;

    private final EventStore store;

    public BatchReportStrategy(EventStore store) {
        this.store = store;
    }

    @Override
    public void report(EventData eventData) {
        // The loop stops when peek returns nothing, when isSatisfiedToReport refuses, or when a
        // send fails. Without the break, a failure would leave the same batch in the store to be
        // peeked and resent without end.
        while (prepareData(eventData) && isSatisfiedToReport(eventData)) {
            if (!reportData(eventData)) {
                break;
            }
        }
    }

    @Override
    public boolean prepareData(EventData eventData) {
        // eventData is reused on every pass, so it is cleared first; otherwise each batch would
        // also carry the previous one's events.
        eventData.getEntities().clear();
        eventData.getEntities().addAll(store.peek(MAX_PER_REQUEST));
        return !eventData.getEntities().isEmpty();
    }

    @Override
    protected void onReportSuccess(EventData eventData) {
        store.remove(eventData.getEntities());
    }

    @Override
    protected void onReportFailure(EventData eventData) {
        // the events stay in the store
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
