/*
 * Loads one page of a user's fans through CommunityApi.getFans, using the user id, page, keyword
 * and sort order set beforehand. page starts at 1. Callers move on with nextPage and ask hasMore,
 * which compares page with the page count in the last result's meta.
 */
package com.nornedex.infomation.activity.loader;

import com.nornedex.infomation.user.entity.FansPOJO;
import com.nornedex.infomation.user.service.CommunityApi;

public class FansLoader extends AbstractDataLoader<FansPOJO> {
    String userId;
    int page = 1;               // 第一页
    String keyword = "";
    String sortOrder = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSortOrder(String order) {
        this.sortOrder = order;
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
        return CommunityApi.getFans(userId, page, keyword, sortOrder);
    }

    /**
     * Example: 2 pages in meta and page 2 gives true; after nextPage it gives false.
     */
    public boolean hasMore() {
        return meta != null && page <= meta.getPages();
    }

    public void nextPage() {
        page++;
    }
}
