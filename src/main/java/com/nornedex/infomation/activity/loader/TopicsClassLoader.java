/*
 * Loads the topic classes through CommunityApi.getTopicClasses with 3 as the argument. It has no
 * paging, so each load fetches the whole result.
 */
package com.nornedex.infomation.activity.loader;

import com.nornedex.infomation.activity.beans.TopicsClassListBean;
import com.nornedex.infomation.user.service.CommunityApi;

public class TopicsClassLoader extends AbstractDataLoader<TopicsClassListBean> {

    @Override
    public void load(Object... params) {
        super.load(params);
    }

    @Override
    protected rx.Observable createObservable(Object... params) {
        return CommunityApi.getTopicClasses(3);
    }

}
