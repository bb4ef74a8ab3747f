/*
 * Loads one page of recommended topics through CommunityApi.getRecommendedTopics. The first
 * argument is 9 while recommended is true and 3 otherwise. page starts at 1, nextPage steps it,
 * and hasMore compares it with the page count from the last result's meta.
 */
package com.nornedex.infomation.activity.loader;

import com.nornedex.infomation.activity.beans.TopicRecoListBean;
import com.nornedex.infomation.user.service.CommunityApi;

public class TopicRecoLoader extends AbstractDataLoader<TopicRecoListBean> {
    int page = 1;                   // 第一页
    boolean recommended = true;

    public TopicRecoLoader() {
    }

    @Override
    public void load(Object... params) {
        super.load(params);
    }

    @Override
    protected rx.Observable createObservable(Object... params) {
        // recommended starts true, so 9 is sent unless the field is changed.
        return CommunityApi.getRecommendedTopics(recommended ?
                        9 :
                        3,
                page);
    }

    public boolean hasMore() {
        return meta != null && page <= meta.getPages();
    }

    public void nextPage() {
        page++;
    }
}
