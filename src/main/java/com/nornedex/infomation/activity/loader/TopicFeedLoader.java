/*
 * Loads one page of a topic feed through CommunityApi.getTopicListV2. The first argument is 6 when
 * sortType is "hot" and 5 otherwise, followed by the page, sort type, region and keyword. Paging
 * follows the base pattern: nextPage steps page, and hasMore compares it with the page count from
 * the last result's meta.
 */
package com.nornedex.infomation.activity.loader;

import com.nornedex.infomation.activity.beans.TopicsListBean;
import com.nornedex.infomation.user.service.CommunityApi;

public class TopicFeedLoader extends AbstractDataLoader<TopicsListBean> {

    int page = 1;
    String region = "";
    String sortType = "";
    String keyword = "";

    public String getSortType() {
        return sortType;
    }

    /**
     * sortType must stay non-null, because createObservable calls equals on it.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public TopicFeedLoader() {
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void load(Object... params) {
        super.load(params);
    }

    @Override
    protected rx.Observable createObservable(Object... params) {
        // Example: sortType "hot" sends 6, and "" or any other value sends 5.
        return CommunityApi.getTopicListV2(sortType.equals("hot") ?
                6 :
                5,
                page,
                sortType,
                region,
                keyword);
    }

    /**
     * Example: with meta pages 4, page 4 is true and page 5 is false.
     */
    public boolean hasMore() {
        return meta != null && page <= meta.getPages();
    }

    public void nextPage() {
        page++;
    }
}
