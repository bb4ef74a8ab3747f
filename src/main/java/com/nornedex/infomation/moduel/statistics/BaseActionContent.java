/*
 * Statistics content whose type is "base" and whose action is set at construction.
 */
package com.nornedex.infomation.moduel.statistics;

import com.jalmelio.sdk.statistics.model.Content;

public class BaseActionContent extends Content {

    public BaseActionContent(String action) {
        this.setAct(action);
        this.setType("base");
    }
}
